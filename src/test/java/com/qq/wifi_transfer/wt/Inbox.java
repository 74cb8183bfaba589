package com.qq.wifi_transfer.wt;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.wifi_transfer.Phone;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;
import com.qq.wifi_transfer.wt.network.LocalFileManager;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowDialog;

/** The phone's part for the inbox jobs (received files with their rows) and the way to the inbox. */
final class Inbox {
    private static long time = System.currentTimeMillis();

    private Inbox() {
    }

    /** A file in the receive folder and its row, as a finished receive leaves them. */
    static File received(String name) throws Exception {
        File f = new File(LocalFileManager.getReceiveFilePath(name));
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("content of " + name).getBytes());
        }
        TransferFileInfo info = new TransferFileInfo();
        info.fileUuid = "uuid-" + name;
        info.packetUuid = "share-1";
        info.fileName = name;
        info.filePath = f.getAbsolutePath();
        info.fileSize = info.fileOffset = f.length();
        info.uin = "10000";
        info.deviceName = "Peer";
        info.transferType = 1;
        info.finishTime = time += 1000;
        info.save(Phone.app());
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(Phone.app());
        p.edit().putInt("transfer_total_count", p.getInt("transfer_total_count", 0) + 1)
                .putLong("transfer_total_size", p.getLong("transfer_total_size", 0) + f.length()).commit();
        return f;
    }

    /** Launches the app (not the first time: straight to the main screen) and taps its inbox button. */
    static Activity open() throws Exception {
        Phone.app().getSharedPreferences("device_settings", 0).edit().putString("nick_name", "Pixel").commit();
        click(Phone.laterLaunch(), "Inbox");
        return Phone.settle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (!v.isEnabled()) {
            throw new AssertionError(text + " is disabled");
        }
        v.performClick();
        Phone.idle(0);
    }

    /** Taps the row of the list that shows text. */
    static void tap(Activity a, int listId, String text) {
        ListView list = a.findViewById(listId);
        int pos = list.getPositionForView(find(list, text));
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        Phone.idle(0);
    }

    /** Whether the saving dialog last shown says "Saved". */
    static boolean saved() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), "Saved") != null;
    }

    /** The dialog of the dialog fragment shown under tag, or null. */
    static Dialog dialog(Activity a, String tag) {
        DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        return d == null ? null : d.getDialog();
    }

    /** Types text (if any) into the dialog shown under tag and clicks its OK button. */
    static void ok(Activity a, String tag, String text) {
        if (text != null) {
            ((EditText) dialog(a, tag).findViewById(R.id.dlg_input)).setText(text);
        }
        dialog(a, tag).findViewById(R.id.dlg_btn_positive).performClick();
        Phone.idle(0);
    }
}
