/*
 * Checks that a user action is stored in the statistics database and later uploaded. The test
 * opens settings and goes back, exits, and launches again. It then polls until the CloudServer's
 * reports file names the op and the table is empty.
 */
package com.qq.wifi_transfer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    /**
     * Opens statistics_db directly with flags 0 (read-write). It closes the database in finally
     * because the poll calls this many times.
     */
    static long rows() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Phone.app().getDatabasePath("statistics_db").getPath(), null, 0);
        try {
            return DatabaseUtils.queryNumEntries(db, "statistics_71_tb");
        } finally {
            db.close();
        }
    }

    @Test
    public void actionsAreStoredUploadedByTheTimerAndDeleted() throws Exception {
        try (CloudServer s = new CloudServer(new File("target/cloud-stats"))) {
            Activity main = UpdateCheckTest.mainScreen();
            main.findViewById(R.id.title_right_button).performClick(); // opening settings is op 10006
            Phone.settle().findViewById(R.id.title_left_button).performClick();
            main = Phone.settle();
            UpdateCheckTest.exit(main); // the next launch's timer sends what is left
            Phone.settle();
            UpdateCheckTest.mainScreen();
            assertTrue(Phone.waitFor(() -> {
                try {
                    // Until the upload lands, the reports file may not exist; any exception counts
                    // as not done yet, so waitFor keeps polling.
                    return new String(Files.readAllBytes(s.reports.toPath())).contains("\"op_id\": 10006") && rows() == 0;
                } catch (Exception e) {
                    return false;
                }
            }, 20000));
        }
    }
}
