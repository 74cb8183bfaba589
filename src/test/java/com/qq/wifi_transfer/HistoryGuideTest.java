package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.qq.wifi_transfer.picker.PickerActivity;
import com.qq.wifi_transfer.wt.HistoryDeviceGuideActivity;
import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.device.DeviceStatus;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;

import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J14: an offline device sent to before opens the history guide; when it comes online, "send" opens the picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryGuideTest {
    @Test
    public void offlineDeviceGuideEnablesSendWhenItComesOnline() throws Exception {
        Phone.storage();
        Phone.wifi("HomeWifi", "0a:11:22:33:44:55", "02:aa:bb:cc:dd:01", "127.0.0.1");
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("show_new_features", false).commit();
        DeviceInfo sent = new DeviceInfo();
        sent.setUdn("uuid:bravo");
        sent.setName("Bravo");
        sent.setType(1);
        DeviceManager.getInstance().addToHistory(sent);
        assertTrue(Phone.waitFor(() -> DbManager.getInstance().getDeviceHistoryList().size() == 1, 5000));

        Phone.launch();
        Phone.idle(1200);
        Activity main = Phone.settle();
        ListView list = main.findViewById(R.id.devList);
        assertTrue(Phone.waitFor(() -> list.getCount() == 1, 5000));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity guide = Phone.settle();
        assertEquals(HistoryDeviceGuideActivity.class, guide.getClass());
        assertTrue(Phone.shot(guide, "guide-searching").contains(guide.getString(R.string.history_guide_text1, "Bravo")));
        assertFalse(guide.findViewById(R.id.history_guide_search_btn).isEnabled());

        // Bravo comes online: the app's discovery reports a device of the app's own description
        Device bravo = new Device(Phone.app().getAssets().open("device_description.xml"));
        bravo.setUDN("uuid:bravo");
        bravo.setFriendlyName("Bravo");
        bravo.setModelNumber(DeviceStatus.buildStatus(true));
        bravo.setLocation("http://127.0.0.2:4004/description.xml");
        DeviceManager.getInstance().addDevice(bravo);
        assertTrue(Phone.waitFor(() -> guide.findViewById(R.id.history_guide_search_btn).isEnabled(), 20000));
        assertTrue(Phone.shot(guide, "guide-found").contains(guide.getString(R.string.history_guide_text4, "Bravo")));
        guide.findViewById(R.id.history_guide_search_btn).performClick();
        assertEquals(PickerActivity.class, Phone.settle().getClass());
    }
}
