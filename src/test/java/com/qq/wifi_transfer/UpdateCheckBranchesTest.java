/*
 * Covers three outcomes of the About screen's update check. If the APK bytes change after the
 * server has answered, no install activity is started once the progress dialog closes. A server
 * naming version 10 gets the latest-version toast. With Wi-Fi off the check toasts "No network
 * connection".
 */
package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckBranchesTest {

    @Test
    public void wrongMd5InstallsNothingSameVersionIsLatestOfflineSaysSo() throws Exception {
        // Seed 2 writes the bytes the update answer describes; the same path is overwritten with
        // seed 3 once the dialog is up, so the download differs.
        File apk = UpdateCheckTest.apk("wyFire_1.1.0.apk", 2);
        Activity about;
        try (CloudServer s = new CloudServer(apk.getParentFile(), "--apk", apk.getPath(), "--latest-ver", "11", "--ver-name", "1.1.0")) {
            about = UpdateCheckTest.about();
            Dialog update = UpdateCheckTest.checkForUpdate(about);
            // the file served now is not the one whose MD5 the answer named
            UpdateCheckTest.apk("wyFire_1.1.0.apk", 3);
            update.findViewById(R.id.dlg_btn_positive).performClick();
            Phone.idle(0);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(Phone.waitFor(() -> !progress.isShowing(), 20000));
            // Nothing was queued to start: the mismatched download must not reach the installer.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // The first server is closed by try-with-resources; the same About activity is reused
        // against a second server.
        try (CloudServer s = new CloudServer(apk.getParentFile(), "--apk", apk.getPath(), "--latest-ver", "10", "--ver-name", "1.0.0")) {
            about.findViewById(R.id.version_check_btn).performClick();
            assertTrue(Phone.waitFor(() -> "You have the latest version".equals(Phone.toast()), 20000));
        }
        // The check runs with no server up and Wi-Fi off, and idle(0) lets the toast appear before
        // it is read.
        Phone.wifiOff();
        about.findViewById(R.id.version_check_btn).performClick();
        Phone.idle(0);
        assertEquals("No network connection", Phone.toast());
    }
}
