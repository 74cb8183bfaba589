/*
 * Drives the picker's files tab over the storage Picker.open laid out. The tab starts on one entry
 * for the storage root, tapping a folder enters it, and Back or the title's up button leaves it. A
 * file chosen inside Documents is what OK hands to the send screen.
 */
package com.qq.wifi_transfer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.qq.wifi_transfer.api.FileInfo;
import com.qq.wifi_transfer.picker.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerFilesTest {
    @Test
    public void filesTabEntersAFolderAndSelectsAFile() throws Exception {
        PickerActivity p = Picker.open();
        Picker.tab(p, 2);
        AdapterView<?> list = Picker.page(p, 2);
        assertEquals("Choose files", Picker.title(p));
        assertFalse(Picker.up(p));
        // Before any folder is entered, the only level shown is the root itself: row 0 is a
        // FileInfo whose path equals Picker.root.
        assertEquals(Picker.root.getPath(), ((FileInfo) list.getItemAtPosition(0)).path);
        assertEquals("No file selected", Picker.okWhenEmpty(p));

        Picker.tap(list, 0);
        assertEquals(Picker.root.getName(), Picker.title(p));
        assertTrue(Picker.up(p));
        assertTrue(Phone.texts(p).containsAll(asList("..", "DCIM", "Documents", "Movies")));
        // Inside the root, position 2 is Documents, as the title check confirms. Inside Documents,
        // position 1 is notes.txt, the one file Picker.open put there.
        Picker.tap(list, 2);
        assertEquals("Documents", Picker.title(p));
        Picker.tap(list, 1);
        assertEquals("true Send files(1)", Picker.ok(p));
        // Back goes up one level to the root and drops the selection made inside Documents, so OK
        // turns off again.
        Picker.back(p);
        assertEquals(Picker.root.getName(), Picker.title(p));
        assertEquals("false Send files", Picker.ok(p));
        Picker.click(p, R.id.title_left_button);
        assertEquals("Choose files", Picker.title(p));

        // The same three taps from the top select notes.txt again, and send checks that its path
        // alone reaches the send screen.
        Picker.tap(list, 0);
        Picker.tap(list, 2);
        Picker.tap(list, 1);
        assertEquals(asList(Picker.path("Documents/notes.txt")), Picker.send(p));
    }
}
