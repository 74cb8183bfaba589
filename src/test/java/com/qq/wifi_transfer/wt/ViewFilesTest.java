/*
 * Opens b.png from the inbox in the file viewer, whose bars stay hidden until a tap. A swipe
 * helper feeds synthetic touch events straight to the gallery view to tap and to page to a.png.
 * The shown image is then saved through the save-to sheet into the default WifiTransfer folder and
 * deleted through the delete_file dialog. After that the viewer shows b.png.
 */
package com.qq.wifi_transfer.wt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qq.wifi_transfer.Phone;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.wt.db.DbManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewFilesTest {
    /** A finger from fromX to toX across the middle of v in 60 ms (fromX == toX: a tap). */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Each move covers a fifth of the way: from 0.9 to 0.1 of a 1000-wide view, x runs
            // 900, 740, 580, 420, 260, then 100.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        Phone.idle(400);
    }

    @Test
    public void pagesImagesTogglesBarsSavesAndDeletes() throws Exception {
        File root = Phone.storage();
        File a = Inbox.received("a.png");
        Inbox.received("b.png");
        Inbox.received("notes.txt");
        Inbox.tap(Inbox.open(), R.id.inbox_file_list, "b.png");
        Activity viewer = Phone.settle();
        View gallery = viewer.findViewById(R.id.viewFilesGallery);
        // The bars start hidden, so no text is shown.
        assertEquals(Arrays.asList(), Phone.texts(viewer));
        // Equal start and end points make a tap, which brings up the bars with the current file's
        // name.
        swipe(gallery, 100, 100);
        assertEquals(Arrays.asList("Back", "b.png", "Save", "Delete"), Phone.texts(viewer));
        // A right-to-left swipe across most of the width pages to a.png.
        swipe(gallery, gallery.getWidth() * 0.9f, gallery.getWidth() * 0.1f);
        assertEquals(Arrays.asList("Back", "a.png", "Save", "Delete"), Phone.texts(viewer));

        Inbox.click(viewer, "Save");
        Inbox.click(Phone.settle(), "Save to the default folder");
        assertEquals(viewer, Phone.settle());
        // The default folder is WifiTransfer under the storage root; the saved copy must match
        // a.png's bytes.
        File saved = new File(root, "WifiTransfer/a.png");
        assertTrue(Phone.waitFor(Inbox::saved, 5000));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(saved.toPath()));

        Inbox.click(viewer, "Delete");
        Inbox.ok(viewer, "delete_file", null);
        assertFalse(a.exists());
        // Three rows before the delete and two after: only a.png's row went.
        assertEquals(2, DbManager.getInstance().getTransferFileInfoList().size());
        // After the shown image is deleted, the viewer moves on to b.png.
        assertEquals(Arrays.asList("Back", "b.png", "Save", "Delete"), Phone.texts(viewer));
    }
}
