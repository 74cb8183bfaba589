/*
 * Walks the photos tab, which opens first. Its album list groups the photos Picker.open scanned
 * into Camera (3) and Screenshots (1), tapping an album shows its photos with the up button, and
 * two Camera photos go to the send screen.
 */
package com.qq.wifi_transfer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.wifi_transfer.picker.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerPhotosTest {
    @Test
    public void albumsThenAlbumThenTwoPhotosGoToTheSendScreen() throws Exception {
        PickerActivity p = Picker.open();
        assertTrue(Phone.texts(p).containsAll(asList("Choose photos", "Camera", "(3)", "Screenshots", "(1)")));
        assertFalse(Picker.up(p));
        assertEquals("No photo selected", Picker.okWhenEmpty(p));

        // Album row 1 is Screenshots, holding its single photo; the up button returns to the two
        // albums and hides itself.
        Picker.tap(Picker.page(p, 0), 1);
        assertEquals("Screenshots", Picker.title(p));
        assertEquals(1, Picker.page(p, 0).getCount());
        Picker.click(p, R.id.title_left_button);
        assertEquals("Choose photos", Picker.title(p));
        assertFalse(Picker.up(p));
        assertEquals(2, Picker.page(p, 0).getCount());

        Picker.tap(Picker.page(p, 0), 0);
        assertEquals("Camera", Picker.title(p));
        assertTrue(Picker.up(p));
        assertEquals(3, Picker.page(p, 0).getCount());
        assertEquals("No photo selected", Picker.okWhenEmpty(p));
        // Picker.open dated each photo 1000 ms older than the one before, so IMG_1 is newest and
        // Camera lists it first. Positions 0 and 2 are therefore IMG_1 and IMG_3, the two paths
        // send expects.
        Picker.tap(Picker.page(p, 0), 0);
        Picker.tap(Picker.page(p, 0), 2);
        assertEquals("true Send files(2)", Picker.ok(p));
        assertEquals(asList(Picker.path("DCIM/Camera/IMG_1.jpg"), Picker.path("DCIM/Camera/IMG_3.jpg")), Picker.send(p));
    }
}
