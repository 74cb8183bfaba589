/*
 * Checks the inbox tab, which lists the report.pdf that Picker.open saved as a received transfer.
 * The title's right button selects all on the first click and clears the selection on the second.
 * Tapping the row then sends the file's stored path.
 */
package com.qq.wifi_transfer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.wifi_transfer.picker.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerInboxTest {
    @Test
    public void inboxTabSelectsAReceivedFile() throws Exception {
        PickerActivity p = Picker.open();
        Picker.tab(p, 3);
        assertEquals("Choose received files", Picker.title(p));
        assertTrue(Phone.texts(p).contains("report.pdf"));
        assertEquals("No file selected", Picker.okWhenEmpty(p));
        // With one received file, select all counts 1.
        Picker.click(p, R.id.title_right_button);
        assertEquals("true Send files(1)", Picker.ok(p));
        Picker.click(p, R.id.title_right_button);
        assertEquals("false Send files", Picker.ok(p));
        Picker.tap(Picker.page(p, 3), 0);
        assertEquals(asList(Picker.path("Tencent/wyFire/receives/report.pdf")), Picker.send(p));
    }
}
