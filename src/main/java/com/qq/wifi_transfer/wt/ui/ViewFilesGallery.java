/*
 * Steps a MultiTouchGalleryBase gallery by exactly one item per fling or arrow key, and does not
 * pass scroll gestures to the base class.
 */
package com.qq.wifi_transfer.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qq.wifi_transfer.widget.MultiTouchGalleryBase;

@Deprecated
public class ViewFilesGallery extends MultiTouchGalleryBase {

    public ViewFilesGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFilesGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the sign of the horizontal travel counts; velocity and distance are ignored, so a
        // fling moves one item, or none at either end.
        boolean leftToRightFling = e2.getX() > e1.getX();

        if (leftToRightFling) {
            if (getSelectedItemPosition() > 0) {
                setSelection(getSelectedItemPosition() - 1, true);
            }
        } else {
            if (getSelectedItemPosition() + 1 < getCount()) {
                setSelection(getSelectedItemPosition() + 1, true);
            }
        }
        // Returns false even after the selection has changed.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Returning false without calling super keeps the base class's scroll handling from
        // running.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean more = true;
        switch (keyCode) {
            // Right and down go forward, left and up go back; these keys report handled (true)
            // even at either end, while all other keys go to the base class.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (this.getSelectedItemPosition() + 1 < this.getCount()) {
                    this.setSelection(this.getSelectedItemPosition() + 1, true);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (this.getSelectedItemPosition() > 0) {
                    this.setSelection(this.getSelectedItemPosition() - 1, true);
                }
                break;
            default:
                more = super.onKeyDown(keyCode, event);
                break;
        }
        return more;
    }
}
