package com.qq.wifi_transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import com.qq.wifi_transfer.wt.device.UpnpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * One phone of the two-phone run (README "Two phones", run/two-phones.sh): launched from the app's start
 * through the first-run screens with the name wt.name, then driven by command lines on stdin as its user
 * would. It prints its device list and its front screen whenever they change, and answers each command
 * with "ok" or "FAIL". Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRun {
    private final String me = "[" + System.getProperty("wt.name", "Phone") + "] ";
    private String lastDevices = "";
    private String lastScreen = "";
    private final long timeout = Long.getLong("wt.timeout", 60000);
    private Activity main;
    private Intent picker; // the picker started for result, awaiting "pick"

    @Test
    public void run() throws Exception {
        String storage = System.getProperty("wt.storage");
        if (storage != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        }
        Phone.storage();
        wifiOn();
        LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line.trim());
                }
            } catch (Exception e) {
                // stdin closed
            }
            commands.add("exit");
        });
        reader.setDaemon(true);
        reader.start();

        Phone.launch();
        boolean started = await("UserGuideActivity") && click("Start") && await("NickNameSetActivity")
                && type(System.getProperty("wt.name")) && click("Next") && await("WifiTransferMain");
        System.out.println(me + (started ? "ok" : "FAIL") + " launch");
        while (true) {
            String cmd = commands.poll();
            if (cmd == null) {
                step(100);
            } else if (!cmd.isEmpty()) {
                boolean ok;
                try {
                    ok = command(cmd);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    ok = false;
                }
                System.out.println(me + (ok ? "ok " : "FAIL ") + cmd);
                if (cmd.equals("exit")) {
                    return;
                }
            }
        }
    }

    /** One user action; false when it could not be done. */
    private boolean command(String line) throws Exception {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "await": // the front screen (activity name, texts, latest toast) or the device list shows arg
                return await(arg);
            case "click": // the shown view or list row with this text
                return click(arg);
            case "type": // into the shown text field
                return type(arg);
            case "back": // the Back key
                back();
                return true;
            case "drag": // up|down: the transfer screen's control, as a finger does
                return drag(arg.equals("up") ? -1 : 1);
            case "make": // make PATH jpeg|BYTES: a file in the phone's storage
                return make(arg.split(" "));
            case "pick": // PATH...: hand the picker's result back, as the picker does
                return pick(arg.split(" "));
            case "shot":
                Phone.shot(Phone.current(), System.getProperty("wt.name") + "-" + arg);
                return true;
            case "home": // the Home key: the app goes to the background
                Phone.home();
                return true;
            case "notification": // tap the notification the app posted once it shows arg
                return notification(arg);
            case "sleep":
                step(Long.parseLong(arg));
                return true;
            case "wifi": // off | on (joined to the run's Wi-Fi again) | changed (the phone reports what the app set)
                if (arg.equals("off")) {
                    Phone.wifiOff();
                } else if (arg.equals("on")) {
                    wifiOn();
                }
                Phone.wifiChanged();
                step(0);
                return true;
            case "exit": // Back until the app closes (twice on the main screen); its services stop
                for (int i = 0; i < 8 && Phone.current() != null; i++) {
                    if (Phone.current() == main) {
                        press(); // the first of two quick presses
                    }
                    back();
                }
                for (long end = System.currentTimeMillis() + timeout; System.currentTimeMillis() < end && running(); ) {
                    step(100);
                }
                return Phone.current() == null && !running();
            default:
                return false;
        }
    }

    private static void wifiOn() throws Exception {
        Phone.wifi(System.getProperty("wt.ssid", "TwoPhones"), System.getProperty("wt.bssid", "02:77:00:00:00:fe"),
                System.getProperty("wt.mac"), System.getProperty("wt.ip"));
    }

    /** Whether the app's UPnP device still runs. */
    private static boolean running() {
        UpnpManager m = UpnpManager.getInstance();
        return !m.isDeviceServiceStopped() && m.getDeviceService().isRunning();
    }

    private boolean await(String text) {
        long end = System.currentTimeMillis() + timeout;
        do {
            if (screen().contains(text) || lastDevices.contains(text)) {
                return true;
            }
            step(100);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private boolean notification(String text) throws Exception {
        for (long end = System.currentTimeMillis() + timeout; System.currentTimeMillis() < end; step(100)) {
            String n = Phone.notification();
            if (n != null && n.contains(text)) {
                System.out.println(me + "notification " + n);
                Phone.tapNotification();
                step(0);
                return true;
            }
        }
        return false;
    }

    /** Lets the app run for ms, plays the activity manager and prints what changed. */
    private void step(long ms) {
        Phone.idle(ms);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().endsWith(".PickerActivity")) {
            picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println(me + "picker opened");
        }
        report(); // a screen that just finished shows its last state here
        try {
            Phone.settle();
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        report();
    }

    private void report() {
        String devices = devices();
        if (devices != null && !devices.equals(lastDevices)) {
            lastDevices = devices;
            System.out.println(me + "devices: " + devices);
        }
        String s = screen();
        if (!s.equals(lastScreen)) {
            lastScreen = s;
            System.out.println(me + "screen " + s);
        }
    }

    private String screen() {
        Activity a = Phone.current();
        String toast = Phone.toast();
        Dialog d = ShadowDialog.getLatestDialog();
        return (a == null ? "-" : a.getClass().getSimpleName() + " " + Phone.texts(a))
                + (d != null && d.isShowing() ? " dialog: " + textsOf(d.getWindow().getDecorView()) : "")
                + (toast == null ? "" : " toast: " + toast);
    }

    /** The rows of the main screen's device list, or null while there is no main screen. */
    private String devices() {
        Activity a = Phone.current();
        if (a != null && a.getClass().getSimpleName().equals("WifiTransferMain")) {
            main = a;
        }
        if (main == null) {
            return null;
        }
        ListView list = main.findViewById(R.id.devList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", textsOf(list.getChildAt(i))));
        }
        return rows.isEmpty() ? "(none)" : String.join(" | ", rows);
    }

    private static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(textsOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Clicks the shown view with this text (its clickable parent), or the list row showing it. */
    private boolean click(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        if (v == null) {
            v = find(Phone.current().getWindow().getDecorView(), text);
        }
        if (v == null) {
            return false;
        }
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof ListView) {
                ListView list = (ListView) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                step(0);
                return true;
            }
            if (p.isClickable()) {
                p.performClick();
                step(0);
                return true;
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void back() {
        press();
        step(300); // the app runs on a moment before a finished screen is destroyed, as on a phone
    }

    private static void press() {
        Phone.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Phone.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private boolean type(String text) {
        EditText e = findEdit(Phone.current().getWindow().getDecorView());
        if (e == null) {
            return false;
        }
        e.setText(text);
        step(0);
        return true;
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private boolean drag(int dir) {
        View c = Phone.current().findViewById(R.id.btn_controler);
        if (c == null || !c.isShown()) {
            return false;
        }
        long t = android.os.SystemClock.uptimeMillis();
        float y = c.getHeight() / 2f;
        c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.getWidth() / 2f, y, 0));
        for (int i = 1; i <= 6; i++) {
            c.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, c.getWidth() / 2f, y + dir * 30 * i, 0));
        }
        c.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, c.getWidth() / 2f, y + dir * 180, 0));
        step(0);
        return true;
    }

    private boolean make(String[] a) throws Exception {
        File f = new File(android.os.Environment.getExternalStorageDirectory(), a[0]);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (a[1].equals("jpeg")) {
                Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                new Canvas(b).drawColor(Color.rgb(40, 120, 200));
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                byte[] bytes = new byte[Integer.parseInt(a[1])];
                new Random(a[0].hashCode()).nextBytes(bytes);
                out.write(bytes);
            }
        }
        return true;
    }

    /** The picker's answer: RESULT_OK with the chosen paths (its own pages are not driven here). */
    private boolean pick(String[] paths) {
        if (picker == null) {
            return false;
        }
        ArrayList<String> files = new ArrayList<>();
        for (String p : paths) {
            files.add(new File(android.os.Environment.getExternalStorageDirectory(), p).getAbsolutePath());
        }
        Phone.result(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("INTENT_EXTRA_PICKER", files));
        picker = null;
        step(0);
        return true;
    }
}
