package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstLaunchShowsSplashThenUserGuide() throws Exception {
        Phone.storage();
        Activity splash = Phone.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        Phone.idle(1200);
        assertEquals("UserGuideActivity", Phone.settle().getClass().getSimpleName());
    }
}
