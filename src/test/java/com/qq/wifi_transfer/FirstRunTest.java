/*
 * Drives a first launch through splash, user guide and nickname screens with the Phone helpers,
 * then a second launch of the same app. A blank nickname must be refused with a toast while the
 * nickname screen stays in front; a real one must reach the main screen showing the name and the
 * SSID. Between the launches the app is closed with Back and the test waits until the UPnP device
 * service is reported stopped, so the second launch starts without it. Storage and Wi-Fi are set
 * before the first launch because the app reads them as it starts.
 */
package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.wifi_transfer.wt.NickNameSetActivity;
import com.qq.wifi_transfer.wt.UserGuideActivity;
import com.qq.wifi_transfer.wt.WifiTransferMain;
import com.qq.wifi_transfer.wt.device.UpnpManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J1/J2: first launch splash -> guide -> nickname (first setup) -> main screen; a later launch goes straight to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {
    @Test
    public void firstRunAsksNickNameOnceThenMainScreen() throws Exception {
        Phone.storage();
        Phone.wifi("HomeWifi", "0a:11:22:33:44:55", "02:aa:bb:cc:dd:01", "127.0.0.1");
        Phone.launch();
        // About 1.2 s of clock time on the main looper lets the splash post its next activity;
        // settle then starts it.
        Phone.idle(1200);
        Activity guide = Phone.settle();
        assertEquals(UserGuideActivity.class, guide.getClass());
        guide.findViewById(R.id.start_btn).performClick();
        Activity nick = Phone.settle();
        assertEquals(NickNameSetActivity.class, nick.getClass());
        // The title shows the screen opened in first-setup mode.
        assertEquals(nick.getString(R.string.title_set_nick_name), ((TextView) nick.findViewById(R.id.title_text)).getText().toString());

        EditText name = nick.findViewById(R.id.et_nickName);
        // A single space must count as empty: the toast appears, and settle returning the same
        // activity shows nothing was started or finished.
        name.setText(" ");
        nick.findViewById(R.id.title_right_button).performClick();
        assertEquals(nick.getString(R.string.device_name_empty_hint), Phone.toast());
        assertSame(nick, Phone.settle());

        name.setText("Alpha");
        nick.findViewById(R.id.title_right_button).performClick();
        Activity main = Phone.settle();
        assertEquals(WifiTransferMain.class, main.getClass());
        List<String> texts = Phone.shot(main, "main");
        assertTrue(texts.contains("Alpha"));
        // The SSID is expected inside double quotes, the form the screen shows here.
        assertTrue(texts.contains("\"HomeWifi\""));

        // the main screen started the UPnP services; the app is closed before the next launch
        assertTrue(Phone.waitFor(() -> !UpnpManager.getInstance().isDeviceServiceStopped()
                && UpnpManager.getInstance().getDeviceService().isRunning(), 20000));
        // Two presses in a row fall inside the back-twice window, so the second one finishes the
        // activity; settle then destroys it and returns null for an empty stack.
        main.onBackPressed();
        main.onBackPressed();
        assertNull(Phone.settle());
        // Either signal counts as stopped: the manager reports the service stopped or the service
        // no longer runs.
        assertTrue(Phone.waitFor(() -> UpnpManager.getInstance().isDeviceServiceStopped()
                || !UpnpManager.getInstance().getDeviceService().isRunning(), 20000));

        // launch clears the activity stack, but the saved nickname and guide state remain, so the
        // main screen comes straight up.
        Phone.launch();
        Phone.idle(1200);
        Activity again = Phone.settle();
        assertEquals(WifiTransferMain.class, again.getClass());
        assertTrue(Phone.texts(again).contains("Alpha"));
    }
}
