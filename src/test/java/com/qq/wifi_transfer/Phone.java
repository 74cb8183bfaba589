package com.qq.wifi_transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Plays the phone around the app under Robolectric: the hardware's part (Wi-Fi, storage) is set through
 * shadows, the app is started from its launcher intent, and activities it starts are started in turn,
 * as Android's activity manager does. The app's own code is never replaced.
 */
public final class Phone {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static int shots;

    private Phone() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Wi-Fi on and connected to ssid/bssid with this MAC and IPv4. */
    public static void wifi(String ssid, String bssid, String mac, String ip) throws Exception {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress(mac);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        network(ConnectivityManager.TYPE_WIFI, true);
    }

    /** Wi-Fi off and no network. */
    public static void wifiOff() {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
        network(ConnectivityManager.TYPE_WIFI, false);
    }

    private static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        shadowOf(cm).setNetworkInfo(type, ni);
        shadowOf(cm).setActiveNetworkInfo(connected ? ni : null);
    }

    /** External storage mounted with free space; returns its root. */
    public static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        return root;
    }

    /** Starts the app as the launcher does: the activity of the MAIN/LAUNCHER intent. */
    public static Activity launch() throws Exception {
        stack.clear();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** A later launch (the user guide seen before): the launcher goes straight to the main screen. */
    public static Activity laterLaunch() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_new_features", false).commit();
        launch();
        idle(1200);
        return settle();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            top().pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        idle(0);
        return c.get();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public static Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /**
     * Plays the activity manager once: finished activities are destroyed (their results handed back)
     * and the activity started last, if any, is started. Returns the activity now in front.
     */
    public static Activity settle() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!stack.isEmpty() && top().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            Activity a = done.get();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                try {
                    shadowOf(top().get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // a plain startActivity: no result to hand back
                }
                if (next == null) {
                    top().restart().resume();
                }
            }
        }
        if (next != null) {
            start(next);
        }
        idle(0);
        return current();
    }

    /** Runs the main looper for ms of clock time, letting background threads post to it meanwhile. */
    public static void idle(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + ms;
        do {
            main.idle();
            main.idleFor(java.time.Duration.ofMillis(Math.min(50, Math.max(ms, 0))));
            if (ms > 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (System.currentTimeMillis() < end);
        main.idle();
    }

    /** Idles the main looper until cond holds or timeoutMs of clock time pass. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(0);
            if (cond.getAsBoolean()) {
                return true;
            }
            idle(100);
        }
        return cond.getAsBoolean();
    }

    /** The texts on screen (shown TextViews, buttons included) of the activity. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The text of the latest toast, custom toast views included, or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            List<String> out = new ArrayList<>();
            collectAll(t.getView(), out);
            return String.join(" ", out);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collectAll(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectAll(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Saves the activity's window as target/screens/NN-name.png (needs GraphicsMode NATIVE) and prints
     * its visible texts; returns them.
     */
    public static List<String> shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        List<String> t = texts(a);
        System.out.println("[screen] " + a.getClass().getSimpleName() + ": " + t);
        return t;
    }

    /**
     * Sends what a phone broadcasts when its Wi-Fi radio changes (after setWifiEnabled):
     * WIFI_STATE_CHANGED with the state the shadow holds now, then networkChanged().
     */
    public static void wifiChanged() {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wm.getWifiState()));
        networkChanged();
    }

    /** Sends what a phone broadcasts when it joins or leaves a Wi-Fi network: NETWORK_STATE_CHANGED. */
    public static void networkChanged() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        idle(0);
    }

    /** The open networks the phone's Wi-Fi scan sees, by SSID. */
    public static void nearby(String... ssids) {
        List<android.net.wifi.ScanResult> found = new ArrayList<>();
        for (String ssid : ssids) {
            found.add(org.robolectric.shadows.ShadowScanResult.newInstance(ssid, "0a:00:00:00:00:0" + found.size(), "[ESS]", -50, 2412));
        }
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(found);
    }

    /**
     * Plays an activity the front one started for result and that answers at once (the picker, whose
     * pages are not driven here): the front activity is paused and stopped, restarted, gets the result
     * and resumes, as Android orders it.
     */
    public static void result(Intent started, int code, Intent data) {
        ActivityController<? extends Activity> c = top();
        c.pause().stop().restart();
        shadowOf(c.get()).receiveResult(started, code, data);
        c.resume();
        idle(0);
    }

    /** Starts the activity of this intent in a new task, as a caller outside the app would. */
    public static Activity open(Intent intent) throws Exception {
        stack.clear();
        return start(intent);
    }

    /** The Home key: the front activity is paused and stopped, and the app's process leaves the foreground. */
    public static void home() {
        top().pause().stop();
        foreground(false);
    }

    /** The importance of the app's process, as ActivityManager reports it. */
    private static void foreground(boolean front) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                app().getApplicationInfo().processName, android.os.Process.myPid(), null);
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** The notification the app posted last ("title: text"), or null. */
    public static String notification() {
        Notification n = lastNotification();
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Taps the notification the app posted last, as from the status bar: its intent is sent, the app comes to the front. */
    public static void tapNotification() throws Exception {
        foreground(true);
        lastNotification().contentIntent.send();
    }
}
