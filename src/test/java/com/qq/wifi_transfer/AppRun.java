package com.qq.wifi_transfer;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (README: "Start the app"): the phone's part is set from system
 * properties, the launcher activity is started, and every screen reached is saved under target/screens/
 * with its texts printed. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void start() throws Exception {
        Phone.storage();
        if (Boolean.parseBoolean(System.getProperty("wt.wifi", "true"))) {
            Phone.wifi(System.getProperty("wt.ssid", "HomeWifi"), System.getProperty("wt.bssid", "0a:11:22:33:44:55"),
                    System.getProperty("wt.mac", "02:aa:bb:cc:dd:01"), System.getProperty("wt.ip", "127.0.0.1"));
        } else {
            Phone.wifiOff();
        }
        Activity a = Phone.launch();
        Phone.shot(a, a.getClass().getSimpleName());
        for (int i = 0; i < Integer.getInteger("wt.screens", 5); i++) {
            Phone.idle(1500);
            Activity b = Phone.settle();
            if (b == null || b == a) {
                break;
            }
            a = b;
            Phone.shot(a, a.getClass().getSimpleName());
        }
    }
}
