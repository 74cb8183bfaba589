/*
 * Opens the new-features activity straight from its intent and checks, page by page, that a
 * leftward swipe built from raw touch events moves the pager and that the dot bar lights the
 * matching dot, judged from drawn pixels rather than from state. Six pages are swiped through from
 * the first, Back is shown not to leave the last page, and the one view in the pager bearing the
 * start text leads to the main screen. Pixel reading needs GraphicsMode NATIVE.
 */
package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.qq.wifi_transfer.wt.NewFeaturesActivity;
import com.qq.wifi_transfer.wt.WifiTransferMain;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J18: the new-features pages swipe with their dots; the last page's button opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewFeaturesTest {
    /** A finger drags across most of the pager to the left; the display then draws while the page settles. */
    private static void swipeLeft(View v) {
        // All events share the down time t; each step is 30 ms later, so the drag spans 300 ms.
        long t = SystemClock.uptimeMillis();
        // For a 480 px pager the finger starts at x 432 and moves 38.4 px per step, ending at x 48
        // after ten steps, a drag of 80% of the width.
        float x = v.getWidth() * 0.9f, y = v.getHeight() / 2f, step = v.getWidth() * 0.08f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The tenth event is the UP that lifts the finger at the last position.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x - i * step, y, 0));
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Forty 16 ms frames give about 640 ms of looper time; drawing the root view each frame
        // lets the pager's scroll advance, since it moves during draw.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.getRootView().draw(new Canvas(b));
        }
    }

    /** The one dot of the row drawn in another colour than the others, as seen on screen. */
    private static int litDot(View bar, int count) {
        Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(b));
        // Dots are taken as 16 dp apart, centre to centre, with the row centred: at density 2 and
        // six dots, step is 32 px and the first sample sits at (width - 160) / 2.
        float step = 16 * bar.getResources().getDisplayMetrics().density;
        int[] px = new int[count];
        for (int i = 0; i < count; i++) {
            px[i] = b.getPixel((int) ((bar.getWidth() - (count - 1) * step) / 2 + i * step), bar.getHeight() / 2);
        }
        for (int i = 0; i < count; i++) {
            // A dot counts as lit when it differs from both of the next two, wrapping round. With
            // dot 2 lit, dot 1 matches dot 3 and dot 2 differs from dots 3 and 4, so 2 is
            // returned; -1 means no dot stands out.
            if (px[i] != px[(i + 1) % count] && px[i] != px[(i + 2) % count]) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void pagesSwipeWithDotsAndStartOpensMain() throws Exception {
        Phone.storage();
        Phone.wifi("HomeWifi", "0a:11:22:33:44:55", "02:aa:bb:cc:dd:01", "127.0.0.1");
        // nothing in the app starts this screen: it is started by its intent
        Activity a = Phone.open(new Intent(Phone.app(), NewFeaturesActivity.class));
        ViewPager pager = a.findViewById(R.id.view_pager);
        View dots = a.findViewById(R.id.dot_style_nav_bar);
        assertEquals(0, litDot(dots, 6));
        for (int page = 1; page < 6; page++) {
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, litDot(dots, 6));
        }
        Phone.shot(a, "new-features-last");
        // Back on the last page leaves the activity in front; settle returns it unchanged.
        a.onBackPressed();
        assertEquals(a, Phone.settle());

        ArrayList<View> start = new ArrayList<>();
        // The start button sits inside a page, so it is looked up by its text within the pager,
        // and exactly one match is required.
        pager.findViewsWithText(start, a.getString(R.string.start), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, start.size());
        start.get(0).performClick();
        assertEquals(WifiTransferMain.class, Phone.settle().getClass());
    }
}
