/*
 * Checks the videos tab, which holds the one clip Picker.open scanned with a 65000 ms duration,
 * shown as 01:05.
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
public class PickerVideosTest {
    @Test
    public void videoTabSelectsAllNoneAndOneVideo() throws Exception {
        PickerActivity p = Picker.open();
        Picker.tab(p, 1);
        assertEquals("Choose videos", Picker.title(p));
        assertTrue(Phone.texts(p).contains("01:05"));
        assertEquals("No video selected", Picker.okWhenEmpty(p));
        // The right button toggles between Select all and Deselect all. With one video, selecting
        // all counts 1, and the second click clears the selection.
        Picker.click(p, R.id.title_right_button);
        assertEquals("true Send files(1)", Picker.ok(p));
        assertTrue(Phone.texts(p).contains("Deselect all"));
        Picker.click(p, R.id.title_right_button);
        assertEquals("false Send files", Picker.ok(p));
        assertTrue(Phone.texts(p).contains("Select all"));
        // Tapping the row selects the clip on its own, and send checks that its path reaches the
        // send screen.
        Picker.tap(Picker.page(p, 1), 0);
        assertEquals(asList(Picker.path("Movies/clip.mp4")), Picker.send(p));
    }
}
