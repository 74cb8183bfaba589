package com.qq.wifi_transfer.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Image view with pinch zoom and pan. Its gallery passes every touch event to handleTouch; a
 * single tap goes to the OnEventListener.
 */
public class MultiTouchImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	private static final float MAX_SCALE = 4f;

	private final ScaleGestureDetector scaleDetector;
	private final Matrix matrix = new Matrix();
	private final int touchSlop;
	/** Zoom relative to the fitted image; 1 while the scale type is not MATRIX. */
	private float scale = 1f;
	private float downX, downY, lastX, lastY;
	private boolean tapPossible;
	private OnEventListener singleTapListener;

	public MultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setOnSingleTapListener(OnEventListener listener) {
		singleTapListener = listener;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other scale type, such as the FIT_CENTER the gallery sets on each page, drops the zoom.
		if (scaleType != ScaleType.MATRIX) {
			scale = 1f;
		}
		super.setScaleType(scaleType);
	}

	/**
	 * Returns true while the image is zoomed or being scaled, so the gallery does not flip; false
	 * at normal scale, so the gallery can swipe.
	 */
	public boolean handleTouch(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			tapPossible = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			tapPossible = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Panning goes on from the finger that stays down.
			final int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
				tapPossible = false;
			}
			if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(x - lastX, y - lastY);
				applyMatrix();
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (tapPossible && singleTapListener != null) {
				singleTapListener.onEvent();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tapPossible = false;
			break;
		}
		return scale > 1f || event.getPointerCount() > 1 || scaleDetector.isInProgress();
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return false;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// Zooming starts from the fitted image.
			matrix.set(getImageMatrix());
			super.setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		final float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
		final float factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		applyMatrix();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (scale <= 1f) {
			setScaleType(ScaleType.FIT_CENTER);
		}
	}

	/**
	 * Keeps the image over the view: centred on an axis where it is smaller than the view, else
	 * with no gap at either edge.
	 */
	private void applyMatrix() {
		final RectF rect = new RectF(getDrawable().getBounds());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - start - end) / 2;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
