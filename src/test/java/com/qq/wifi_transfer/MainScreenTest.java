package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.qq.wifi_transfer.wt.SettingsMain;
import com.qq.wifi_transfer.wt.WifiTransferMain;
import com.qq.wifi_transfer.wt.device.UpnpManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J1/J2: the main screen's states on a later launch: Wi-Fi off -> turned on -> hotspot fails on
 * SDK 35 -> a peer's hotspot is joined; settings button; Back twice closes the app and stops its services.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private static boolean dialogUp() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(Activity a, int resId) {
        return Phone.texts(a).contains(a.getString(resId));
    }

    @Test
    public void wifiOnHotspotFailureSettingsAndExit() throws Exception {
        Phone.storage();
        Phone.wifiOff();
        // an earlier run showed the guide already
        Activity main = Phone.laterLaunch();
        assertEquals(WifiTransferMain.class, main.getClass());
        assertTrue(shows(main, R.string.wifi_setting_open));

        // the app turns Wi-Fi on; the phone reports it enabled, not yet connected
        main.findViewById(R.id.wifi_setting).performClick();
        assertTrue(dialogUp());
        Phone.wifiChanged();
        assertTrue(Phone.waitFor(() -> !dialogUp() && shows(main, R.string.wifi_setting_open_ap), 20000));

        // no hidden hotspot API on SDK 35: the app reports the failure and turns Wi-Fi back on
        main.findViewById(R.id.wifi_configAp).performClick();
        assertTrue(shows(main, R.string.create_hotspot_fail));
        Phone.wifiChanged();
        assertTrue(Phone.waitFor(() -> !dialogUp() && shows(main, R.string.wifi_setting_open_ap), 20000));

        // a peer's app hotspot in range: the app joins it; once connected it starts its services
        Phone.nearby("HomeWifi", "wyFireHotspot042");
        WifiManager wm = (WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE);
        assertTrue(Phone.waitFor(() -> shadowOf(wm).getLastEnabledNetwork() != null, 20000));
        assertEquals("\"wyFireHotspot042\"", wm.getConfiguredNetworks().get(0).SSID);
        Phone.wifi("wyFireHotspot042", "0a:00:00:00:00:01", "02:aa:bb:cc:dd:01", "127.0.0.1");
        Phone.networkChanged();
        TextView ssid = main.findViewById(R.id.txt_wifi_name);
        assertTrue(Phone.waitFor(() -> ssid.getText().toString().equals("\"wyFireHotspot042\"")
                && !UpnpManager.getInstance().isDeviceServiceStopped()
                && UpnpManager.getInstance().getDeviceService().isRunning(), 20000));
        Phone.shot(main, "main-joined");

        main.findViewById(R.id.title_right_button).performClick();
        Activity settings = Phone.settle();
        assertEquals(SettingsMain.class, settings.getClass());
        settings.onBackPressed();
        assertEquals(main, Phone.settle());

        main.onBackPressed();
        assertEquals(main.getString(R.string.back_twice_to_exit), Phone.toast());
        // the hint lasts 3.5 s; a press after that is a first press again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertNull(Phone.settle());
        assertTrue(Phone.waitFor(() -> UpnpManager.getInstance().isDeviceServiceStopped()
                || !UpnpManager.getInstance().getDeviceService().isRunning(), 20000));
    }
}
