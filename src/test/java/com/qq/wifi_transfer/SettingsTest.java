/*
 * Starts the app with Bravo in the device history and waits until the transfer sounds load, then
 * opens settings from the main screen's title button. There it flips the sound switch, expands the
 * list of devices sent to and removes Bravo through a confirm dialog, then sets a new nickname.
 * Each step takes the activity now in front from Phone.settle.
 */
package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.wifi_transfer.wt.NickNameSetActivity;
import com.qq.wifi_transfer.wt.SettingsMain;
import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.SoundManager;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J11: settings from the main screen: sound switch, nickname, the list of devices sent to before. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Sounds 1 and 2 must both be loaded. The test waits for this after launch and checks it again
     * once sound is switched back on.
     */
    private static boolean soundsLoaded() {
        SoundManager s = UpnpManager.getInstance().getSoundManager();
        return s.isLoaded(1) && s.isLoaded(2);
    }

    @Test
    public void soundNicknameAndSentDevices() throws Exception {
        Phone.storage();
        Phone.wifi("HomeWifi", "0a:11:22:33:44:55", "02:aa:bb:cc:dd:01", "127.0.0.1");
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("show_new_features", false).commit();
        // an earlier transfer to Bravo put it in the history
        DeviceInfo bravo = new DeviceInfo();
        bravo.setUdn("uuid:bravo");
        bravo.setName("Bravo");
        DeviceManager.getInstance().addToHistory(bravo);
        // The history is read back from DbManager, for up to 5 s, until it holds the one entry, so
        // the settings list built later has Bravo.
        assertTrue(Phone.waitFor(() -> DbManager.getInstance().getDeviceHistoryList().size() == 1, 5000));

        Phone.launch();
        // The app runs 1200 ms before settle, so the activity returned is the main screen; it is
        // kept as main for the last checks.
        Phone.idle(1200);
        Activity main = Phone.settle();
        assertTrue(Phone.waitFor(() -> soundsLoaded(), 20000));
        main.findViewById(R.id.title_right_button).performClick();
        Activity s = Phone.settle();
        assertEquals(SettingsMain.class, s.getClass());

        // sound off releases the transfer sounds; on loads them again
        CheckBox sound = s.findViewById(R.id.wt_pref_mute_checkbox);
        assertTrue(sound.isChecked());
        // A click on the row turns the box off and unloads sound 1. A click on the box itself
        // turns it back on, and both sounds load again.
        s.findViewById(R.id.wt_pref_mute).performClick();
        assertFalse(sound.isChecked());
        assertFalse(UpnpManager.getInstance().getSoundManager().isLoaded(1));
        sound.performClick();
        assertTrue(sound.isChecked());
        assertTrue(soundsLoaded());

        // the devices sent to before: expand, remove Bravo after confirming, collapse
        View header = s.findViewById(R.id.auto_receive_device_list_layout);
        View parent = s.findViewById(R.id.auto_receive_device_list_parent);
        LinearLayout rows = s.findViewById(R.id.auto_receive_device_list_child);
        // The header toggles the list's parent between VISIBLE and GONE. Idling 300 ms lets the
        // change land before the visibility is read.
        header.performClick();
        Phone.idle(300);
        assertEquals(View.VISIBLE, parent.getVisibility());
        Phone.shot(s, "settings-devices");
        assertEquals("Bravo", ((TextView) rows.getChildAt(0).findViewById(R.id.history_device_item_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.history_device_item_btn).performClick();
        Phone.idle(0);
        // The row's button opens a DialogFragment tagged remove_device that shows the remove
        // prompt. Its positive button removes Bravo, shows the success toast and the empty-list
        // text, and the stored history empties within 5 s.
        DialogFragment ask = (DialogFragment) ((FragmentActivity) s).getSupportFragmentManager().findFragmentByTag("remove_device");
        assertEquals(s.getString(R.string.history_device_remove_msg),
                ((TextView) ask.getView().findViewById(R.id.dlg_message)).getText().toString());
        ask.getView().findViewById(R.id.dlg_btn_positive).performClick();
        Phone.idle(0);
        assertEquals(s.getString(R.string.remove_device_success_toast), Phone.toast());
        assertTrue(Phone.texts(s).contains(s.getString(R.string.auto_receive_device_empty)));
        assertTrue(Phone.waitFor(() -> DbManager.getInstance().getDeviceHistoryList().isEmpty(), 5000));
        header.performClick();
        Phone.idle(300);
        assertEquals(View.GONE, parent.getVisibility());

        // a new nickname shows in settings and on the main screen
        s.findViewById(R.id.pref_nick_name).performClick();
        Activity nick = Phone.settle();
        assertEquals(NickNameSetActivity.class, nick.getClass());
        ((EditText) nick.findViewById(R.id.et_nickName)).setText("Charlie");
        nick.findViewById(R.id.title_right_button).performClick();
        assertEquals(s, Phone.settle());
        assertTrue(Phone.shot(s, "settings-nickname").contains("Charlie"));
        // Back returns to main, which now shows Charlie and no Bravo.
        s.onBackPressed();
        assertEquals(main, Phone.settle());
        assertTrue(Phone.texts(main).contains("Charlie"));
        assertFalse(Phone.texts(main).contains("Bravo"));
    }
}
