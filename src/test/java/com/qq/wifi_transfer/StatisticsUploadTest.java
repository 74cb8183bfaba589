package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    static long rows() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Phone.app().getDatabasePath("statistics_db").getPath(), null, 0);
        try {
            return DatabaseUtils.queryNumEntries(db, "statistics_71_tb");
        } finally {
            db.close();
        }
    }

    static String reports(CloudServer s) throws Exception {
        return s.reports.exists() ? new String(Files.readAllBytes(s.reports.toPath())) : "";
    }

    @Test
    public void storedActionsAreUploadedOnTheNextLaunchAndDeleted() throws Exception {
        try (CloudServer s = new CloudServer(new File("target/cloud-stats"))) {
            Phone.storage();
            Phone.wifi("HomeWifi", "0a:11:22:33:44:55", "02:aa:bb:cc:dd:01", "127.0.0.1");
            PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("show_new_features", false).commit();
            Phone.app().getSharedPreferences("device_settings", 0).edit().putString("nick_name", "Alpha").commit();
            Phone.launch();
            Phone.idle(1200);
            Activity main = Phone.settle();
            assertTrue(Phone.waitFor(() -> {
                try {
                    return reports(s).contains("\"op_id\"");
                } catch (Exception e) {
                    return false;
                }
            }, 10000));
            System.out.println("first: " + reports(s) + " rows " + rows());
            main.findViewById(R.id.title_right_button).performClick();
            Activity settings = Phone.settle();
            System.out.println("rows after click " + rows());
            settings.findViewById(R.id.title_left_button).performClick();
            main = Phone.settle();
            main.onBackPressed();
            main.onBackPressed();
            Phone.settle();
            System.out.println("rows after exit " + rows() + " " + Phone.current());
            Phone.launch();
            Phone.idle(1200);
            main = Phone.settle();
            System.out.println(main);
            assertTrue(Phone.waitFor(() -> {
                try {
                    return reports(s).contains("10006");
                } catch (Exception e) {
                    return false;
                }
            }, 10000));
            System.out.println("second: " + reports(s) + " rows " + rows());
            assertTrue(Phone.waitFor(() -> rows() == 0, 5000));
        }
    }
}
