/*
 * Seeds three received files with their rows, then opens the inbox. Tapping notes.txt must open it
 * with the system viewer as text/plain. In Edit mode the two images are selected and deleted
 * through the delete_files dialog. Their files, list rows and database rows must go, while
 * notes.txt stays.
 */
package com.qq.wifi_transfer.wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qq.wifi_transfer.Phone;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.wt.db.DbManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxDeleteTest {
    @Test
    public void opensTextWithTheSystemAndDeletesSelectedRowsAndFiles() throws Exception {
        Phone.storage();
        File a = Inbox.received("a.png");
        File b = Inbox.received("b.png");
        File t = Inbox.received("notes.txt");
        Activity inbox = Inbox.open();

        Inbox.tap(inbox, R.id.inbox_file_list, "notes.txt");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(t), open.getData());
        assertEquals("text/plain", open.getType());

        // In Edit mode the taps select rows for Delete instead of opening them.
        Inbox.click(inbox, "Edit");
        Inbox.tap(inbox, R.id.inbox_file_list, "b.png");
        Inbox.tap(inbox, R.id.inbox_file_list, "a.png");
        Inbox.click(inbox, "Delete");
        // null leaves the dialog's input untouched, so only OK is pressed.
        Inbox.ok(inbox, "delete_files", null);
        assertTrue(Phone.waitFor(() -> !a.exists() && !b.exists(), 3000));
        assertTrue(t.exists());
        List<String> texts = Phone.texts(inbox);
        assertTrue(texts.contains("notes.txt"));
        // "Select files" must be gone as well, so Edit mode ends after the delete.
        assertFalse(texts.contains("a.png") || texts.contains("b.png") || texts.contains("Select files"));
        // Inbox.received saved three rows; one left means both selected rows were removed.
        assertEquals(1, DbManager.getInstance().getTransferFileInfoList().size());
    }
}
