/*
 * Holds the shared steps for update-check tests: reach the main screen and About, exit, write a
 * random APK, and open the update dialog. It also tests that a newer version offered by
 * CloudServer is downloaded and handed to the package installer. mainScreen feeds about, which
 * feeds checkForUpdate. Each test writes the APK before starting the server with its path.
 * StatisticsUploadTest and UpdateCheckBranchesTest reuse these helpers.
 */
package com.qq.wifi_transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /** A later launch (guide seen, nickname set) to the main screen. */
    static Activity mainScreen() throws Exception {
        Phone.storage();
        Phone.wifi("HomeWifi", "0a:10:00:00:00:00", "02:10:00:00:00:01", "127.0.0.1");
        // commit writes synchronously, so the nickname is stored before laterLaunch reads the
        // preferences.
        Phone.app().getSharedPreferences("device_settings", 0).edit().putString("nick_name", "Alpha").commit();
        return Phone.laterLaunch();
    }

    /** Back twice on the main screen (exit); waits for the exit's own thread to end. */
    static void exit(Activity main) {
        main.onBackPressed();
        main.onBackPressed();
        // Polls every live thread until none is named exitThread, so a following launch does not
        // overlap the exit's work.
        assertTrue(Phone.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("exitThread")), 10000));
    }

    /** Main screen -> settings (title button) -> About (its title button). */
    static Activity about() throws Exception {
        mainScreen().findViewById(R.id.title_right_button).performClick();
        // Settings has its own title_right_button; it is looked up on the activity settle returns,
        // and it opens About.
        Phone.settle().findViewById(R.id.title_right_button).performClick();
        return Phone.settle();
    }

    static File apk(String name, int seed) throws Exception {
        // Random with a fixed seed always yields the same bytes, so seeds 1, 2 and 3 give three
        // different 300,000-byte files of the same length.
        byte[] b = new byte[300_000];
        new Random(seed).nextBytes(b);
        File f = new File("target/cloud-update", name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        return f;
    }

    /** Clicks "check for updates" and returns the update dialog once it shows. */
    static Dialog checkForUpdate(Activity about) {
        about.findViewById(R.id.version_check_btn).performClick();
        FragmentActivity fa = (FragmentActivity) about;
        // The dialog belongs to a DialogFragment tagged version_update that shows only after the
        // server answers, so the wait is for the fragment.
        assertTrue(Phone.waitFor(() -> fa.getSupportFragmentManager().findFragmentByTag("version_update") != null, 20000));
        return ((DialogFragment) fa.getSupportFragmentManager().findFragmentByTag("version_update")).getDialog();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        File apk = apk("wyFire_1.1.0.apk", 1);
        try (CloudServer s = new CloudServer(apk.getParentFile(), "--apk", apk.getPath(), "--latest-ver", "11", "--ver-name", "1.1.0")) {
            Dialog update = checkForUpdate(about());
            // The title carries the --ver-name the server was started with.
            assertEquals("New version 1.1.0", ((TextView) update.findViewById(R.id.dlg_title)).getText().toString());
            update.findViewById(R.id.dlg_btn_positive).performClick();
            // peek leaves the intent in the queue so getNextStartedActivity can take it next.
            assertTrue(Phone.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent's data path names the downloaded file; equal bytes mean the whole
            // APK arrived unchanged.
            assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The maximum equals the APK length (300,000), so progress counts bytes.
            assertEquals(apk.length(), progress.getMax());
            assertTrue(progress.getProgress() > 0);
        }
    }
}
