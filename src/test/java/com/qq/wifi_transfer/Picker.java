package com.qq.wifi_transfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.wifi_transfer.picker.PickerActivity;
import com.qq.wifi_transfer.wt.SendReceiveMain;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.cybergarage.upnp.Device;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone around the picker jobs: MediaStore holds photos in two buckets (DCIM/Camera: IMG_1..3 newest
 * first, Pictures/Screenshots: S_1) and a video (Movies/clip.mp4, 65 s); storage holds Documents/notes.txt;
 * the inbox holds a received report.pdf. The main screen lists the peer Bravo as discovery does (a CyberLink
 * Device from a description, through the app's DeviceManager); tapping it opens the picker.
 */
final class Picker {
    static File root;

    private Picker() {
    }

    static PickerActivity open() throws Exception {
        root = Phone.storage();
        Phone.wifi("HomeWifi", "0a:11:22:33:44:55", "02:aa:bb:cc:dd:01", "127.0.0.1");
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("show_new_features", false).commit();
        Phone.app().getSharedPreferences("device_settings", 0).edit().putString("nick_name", "Alpha").commit();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            File f = file(i < 3 ? "DCIM/Camera/IMG_" + (i + 1) + ".jpg" : "Pictures/Screenshots/S_1.jpg");
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            f.setLastModified(1700000000000L - i * 1000);
            MediaStoreProvider.scan(f, 0);
        }
        MediaStoreProvider.scan(file("Movies/clip.mp4"), 65000);
        file("Documents/notes.txt");
        TransferFileInfo t = new TransferFileInfo();
        t.uin = "10000";
        t.transferType = 1;
        t.fileUuid = "u1";
        t.packetUuid = "p1";
        t.deviceName = "Bravo";
        t.fileName = "report.pdf";
        t.filePath = file("Tencent/wyFire/receives/report.pdf").getPath();
        t.fileSize = 1234;
        t.save(Phone.app());

        Phone.launch();

        Phone.waitFor(() -> Phone.current().isFinishing(), 10000);
        Phone.settle();
        Device bravo = new Device();
        bravo.loadDescription(Phone.app().getAssets().open("device_description.xml"));
        bravo.setFriendlyName("Bravo");
        bravo.setUDN("uuid:bravo-0001");
        bravo.setModelNumber("1:1:1:1");
        bravo.setLocation("http://127.0.0.1:49152/description.xml");
        DeviceManager.getInstance().addDevice(bravo);
        return tapBravo();
    }

    static File file(String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1234]);
        }
        return f;
    }

    /** Taps Bravo's row on the main screen; returns the picker it opens. */
    static PickerActivity tapBravo() throws Exception {
        Phone.idle(0);
        tap((ListView) Phone.current().findViewById(R.id.devList), 0);
        return (PickerActivity) Phone.settle();
    }

    /** The list or grid of the page shown for a tab (0 photos, 1 videos, 2 files, 3 inbox). */
    static AdapterView<?> page(PickerActivity p, int tab) {
        return (AdapterView<?>) ((Fragment) p.getTab(tab).getPage()).getView();
    }

    static void tap(AdapterView<?> list, int pos) {
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        Phone.idle(0);
    }

    static void click(PickerActivity p, int id) {
        p.findViewById(id).performClick();
        Phone.idle(0);
    }

    static void tab(PickerActivity p, int i) {
        ((ViewGroup) p.findViewById(R.id.pagertab)).getChildAt(i).performClick();
        Phone.idle(0);
    }

    static void back(PickerActivity p) {
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Phone.idle(0);
    }

    static String title(PickerActivity p) {
        return ((TextView) p.findViewById(R.id.title_text)).getText().toString();
    }

    static String ok(PickerActivity p) {
        Button ok = (Button) p.findViewById(R.id.picker_operation_ok);
        return ok.isEnabled() + " " + ok.getText();
    }

    static boolean up(PickerActivity p) {
        return p.findViewById(R.id.title_left_button).isShown();
    }

    /** With nothing selected OK is off; the picker's own check answers a click on it with this toast. */
    static String okWhenEmpty(PickerActivity p) {
        Assert.assertEquals("false Send files", ok(p));
        click(p, R.id.picker_operation_ok);
        return Phone.toast();
    }

    /** Taps OK: the picker returns its selection to the main screen, which opens the send screen with it. */
    static ArrayList<String> send(PickerActivity p) throws Exception {
        click(p, R.id.picker_operation_ok);
        ArrayList<String> picked = shadowOf(p).getResultIntent().getStringArrayListExtra("INTENT_EXTRA_PICKER");
        Phone.settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Assert.assertEquals(SendReceiveMain.class.getName(), next.getComponent().getClassName());
        Assert.assertEquals(picked, next.getStringArrayListExtra("SEND_FILES"));
        return picked;
    }

    static String path(String p) {
        return new File(root, p).getPath();
    }
}
