/*
 * Drives the settings screen's two share buttons. The QR code button must open QRCodeActivity with
 * its image shown, and that screen's back button must return to the very same settings activity.
 * The SMS button must toast message_not_installed while no activity can take the share. Once a
 * fake SMS compose activity is registered, the same button must start an ACTION_SENDTO intent
 * whose sms_body is setting_share_content.
 */
package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.qq.wifi_transfer.wt.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J11 sharing: settings -> QR code screen; SMS share with and without an SMS app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    @Test
    public void qrCodeAndSms() throws Exception {
        Phone.storage();
        Phone.wifi("HomeWifi", "0a:11:22:33:44:55", "02:aa:bb:cc:dd:01", "127.0.0.1");
        // The main screen's right title button leads to settings, and that settings instance is
        // kept for the later identity check.
        Phone.laterLaunch().findViewById(R.id.title_right_button).performClick();
        Activity settings = Phone.settle();

        settings.findViewById(R.id.setup_qr_code_btn).performClick();
        Activity qr = Phone.settle();
        assertEquals(QRCodeActivity.class, qr.getClass());
        Phone.shot(qr, "qr");
        assertTrue(qr.findViewById(R.id.app_qr_code_image).isShown());
        qr.findViewById(R.id.title_left_button).performClick();
        // The instances are compared, not the classes: back must finish the QR screen rather than
        // start a fresh settings screen.
        assertEquals(settings, Phone.settle());

        // no SMS app on this phone
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric fail any start of an activity that nothing
        // resolves, so this click finds no SMS app.
        settings.findViewById(R.id.setup_msg_btn).performClick();
        assertEquals(settings.getString(R.string.message_not_installed), Phone.toast());

        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter f = new IntentFilter(Intent.ACTION_SENDTO);
        f.addDataScheme("smsto");
        // CATEGORY_DEFAULT is needed because implicit startActivity calls only match filters that
        // declare it; the smsto scheme matches the share's data.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(sms, f);
        settings.findViewById(R.id.setup_msg_btn).performClick();
        // getNextStartedActivity takes the intent off the queue of started activities.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(settings.getString(R.string.setting_share_content), sent.getStringExtra("sms_body"));
    }
}
