/*
 * Saves the same two selected inbox images twice into a Docs folder through the folder picker. The
 * first round creates Docs under the storage root. The second round finds the earlier copies
 * hidden behind a footer. Each round must come back to the same inbox with a Saved dialog, and the
 * second round's copies get numbered names instead of overwriting.
 */
package com.qq.wifi_transfer.wt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.qq.wifi_transfer.Phone;
import com.qq.wifi_transfer.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxSaveTest {
    @Test
    public void savesSelectedFilesIntoANewFolderRenamingClashes() throws Exception {
        File root = Phone.storage();
        File a = Inbox.received("a.png");
        File b = Inbox.received("b.png");
        Inbox.received("notes.txt");
        Activity inbox = Inbox.open();
        // Each file holds "content of " plus its name: 16 + 16 + 20 = 52 bytes, shown as 1KB.
        assertTrue(Phone.texts(inbox).containsAll(Arrays.asList("Received 3 files, 1KB in total", "notes.txt", "b.png", "a.png")));

        File docs = new File(root, "Docs");
        for (int round = 1; round <= 2; round++) {
            Inbox.click(inbox, "Edit");
            Inbox.tap(inbox, R.id.inbox_file_list, "b.png");
            Inbox.tap(inbox, R.id.inbox_file_list, "a.png");
            Inbox.click(inbox, "Save");
            // Save opens the save-to sheet, whose "Choose a folder" starts the picker.
            Inbox.click(Phone.settle(), "Choose a folder");
            Activity picker = Phone.settle();
            if (round == 1) {
                // The picker starts on the list of storage roots; tapping the root's path enters
                // it, which New folder needs.
                Inbox.tap(picker, R.id.select_folder_content, root.getPath());
                Inbox.click(picker, "New folder");
                Inbox.ok(picker, "new_folder", "Docs");
                Inbox.tap(picker, R.id.select_folder_content, "Docs");
            } else {
                // Docs holds only the files saved in round 1: the footer offers to show them
                assertNotNull(Inbox.find(picker.findViewById(R.id.select_folder_content), "2 files hidden"));
                Inbox.click(picker, "Show files");
                assertNotNull(Inbox.find(picker.findViewById(R.id.select_folder_content), "a.png"));
            }
            // Both rounds must end inside Docs before Save here, whichever way they got there.
            assertEquals(docs.getPath(), ((TextView) picker.findViewById(R.id.tv_cur_dir)).getText().toString());
            Inbox.click(picker, "Save here");
            Phone.settle();
            // The same inbox instance must come back, not a new one.
            assertEquals(inbox, Phone.settle());
            assertTrue(Phone.waitFor(Inbox::saved, 5000));
        }
        String[] names = docs.list();
        Arrays.sort(names);
        // Round 2 finds a.png and b.png taken, so the copies get (1) as getDuplicateName gives;
        // the sort is there because File.list guarantees no order.
        assertArrayEquals(new String[] {"a(1).png", "a.png", "b(1).png", "b.png"}, names);
        // a(1).png, written in round 2, must hold a.png's bytes exactly.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(docs, "a(1).png").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(docs, "b.png").toPath()));
    }
}
