/*
 * Pins down three rules behind saving. The first is how FileUtils.getDuplicateName numbers a
 * copy's name. The second is how the picker's New folder dialog rejects bad names while staying
 * open. The third is how the save-to sheet refuses, with RESULT_CANCELED, when storage has no free
 * blocks or is unmounted. The picker and the sheet are built straight from intents with
 * Robolectric instead of being reached through the inbox.
 */
package com.qq.wifi_transfer.wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.qq.wifi_transfer.LocalFolderPickerActivity;
import com.qq.wifi_transfer.Phone;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.SaveFileToActivity;
import com.qq.wifi_transfer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The rules the save rests on: copy names, new folder names, and the storage check of the save-to sheet. */
@RunWith(RobolectricTestRunner.class)
public class SaveRulesTest {
    @Test
    public void copyOfAnExistingNameGetsTheNextNumber() {
        assertEquals("a(1).png", FileUtils.getDuplicateName("a.png"));
        // An existing number before the extension is raised: a(1).png gives a(2).png, not
        // a(1)(1).png.
        assertEquals("a(2).png", FileUtils.getDuplicateName("a(1).png"));
        // Only the last dot splits off the extension, so the number lands between .tar and .gz.
        assertEquals("a.tar(1).gz", FileUtils.getDuplicateName("a.tar.gz"));
        // With no extension the number goes at the end; 9 becoming 10 shows the whole number is
        // parsed, not one digit.
        assertEquals("readme(10)", FileUtils.getDuplicateName("readme(9)"));
        assertEquals("readme(1)", FileUtils.getDuplicateName("readme"));
    }

    @Test
    public void newFolderNeedsANewNonEmptyNameInARealFolder() throws Exception {
        File root = Phone.storage();
        new File(root, "Music").mkdir();
        Intent intent = new Intent(Phone.app(), LocalFolderPickerActivity.class).putExtra("fileName", "a.png");
        // The picker opens on the list of storage roots, not inside a folder, so the first two
        // clicks are refused.
        Activity picker = Robolectric.buildActivity(LocalFolderPickerActivity.class, intent).setup().get();
        Inbox.click(picker, "New folder");
        assertEquals("Cannot create a folder here", Phone.toast());
        Inbox.click(picker, "Save here");
        assertEquals("Choose a folder first. Files cannot be saved here.", Phone.toast());
        // A refused Save here must leave the picker open.
        assertFalse(picker.isFinishing());

        Inbox.tap(picker, R.id.select_folder_content, root.getPath());
        Inbox.click(picker, "New folder");
        // 86 x's: one more than the 85-character limit the toast names.
        String tooLong = new String(new char[86]).replace('\0', 'x');
        for (String[] c : new String[][] {{"  ", "Folder name cannot be empty"}, {"Music", "Folder \"Music\" already exists"},
                {tooLong, "A folder name can have at most 85 characters"}}) {
            // Clearing toasts first means each case reads only its own message.
            ShadowToast.reset();
            Inbox.ok(picker, "new_folder", c[0]);
            assertEquals(c[1], Phone.toast());
            // A rejected name keeps the dialog showing, so the next case types into the same
            // dialog.
            assertTrue(Inbox.dialog(picker, "new_folder").isShowing());
        }
        // No rejected name created anything; the whitespace-only name counted as empty.
        assertEquals(Arrays.asList("Music"), Arrays.asList(root.list()));
        Inbox.ok(picker, "new_folder", "Docs");
        // A good name closes the dialog; its fragment is gone, so Inbox.dialog returns null.
        assertNull(Inbox.dialog(picker, "new_folder"));
        assertTrue(new File(root, "Docs").isDirectory());
        assertNotNull(Inbox.find(picker.findViewById(R.id.select_folder_content), "Docs"));
    }

    @Test
    public void saveToIsRefusedWithoutRoomOrStorage() throws Exception {
        File root = Phone.storage();
        File a = Inbox.received("a.png");
        ArrayList<String> files = new ArrayList<>(Arrays.asList(a.getPath()));
        Intent intent = new Intent(Phone.app(), SaveFileToActivity.class).putStringArrayListExtra("FILES", files)
                .putExtra("ORIENTION_SOENSOR", true);
        // The arguments are block count, free blocks and available blocks: 100 total and 0 free
        // means no room at all.
        ShadowStatFs.registerStats(root, 100, 0, 0);
        Activity sheet = Robolectric.buildActivity(SaveFileToActivity.class, intent).setup().get();
        Inbox.click(sheet, "Save to the default folder");
        assertEquals("Not enough free storage space", Phone.toast());
        // Without room the sheet finishes at once.
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());

        // Room is restored, so the second refusal can only come from the unmounted state.
        ShadowStatFs.registerStats(root, 100, 100, 100);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        sheet = Robolectric.buildActivity(SaveFileToActivity.class, intent).setup().get();
        Inbox.click(sheet, "Save to the default folder");
        assertEquals("Storage (SD card) not available", Phone.toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
        // Neither refusal created the default WifiTransfer folder.
        assertFalse(new File(root, "WifiTransfer").exists());
    }
}
