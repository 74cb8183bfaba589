/*
 * Pages horizontally through items using only three child views laid side by side: page 1 shows
 * currentIndex, pages 0 and 2 hold its neighbours, and preparePage binds an item to a view. Drags
 * and flings animate the Scroller toward page 0 or 2, change currentIndex and report it to the
 * item-selected listener. resetPages rebinds the three views and returns to page 1. Subclasses
 * supply the item count, ids, page views and binding; the base versions return 0, the position
 * itself and null, and bind nothing. Each page view is expected to carry an ImageHolder tag whose
 * image receives touches first.
 */
package com.qq.wifi_transfer.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Scroller;

import org.slf4j.LoggerFactory;

/**
 * 由三个页面视图轮换显示的画廊
 */
public class TencentGallery extends ViewGroup {
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	protected OnEventListener motionListener;
	private VelocityTracker velocityTracker;
	private Scroller scroller;

	/** 当前屏幕滚动的x坐标 */
	private int scrollBase = 0;
	private int unusedOffset = 0;

	/** 当前page的index */
	private int pageIndex = 0;
	/**
	 * Stays REST until a move passes touchSlop or a down lands while a scroll is still running;
	 * any other state makes onInterceptTouchEvent take the gesture from the pages.
	 */
	private int touchState = TOUCH_STATE_REST;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int DEFAULT_DURATION = 300;

	/** 认为是在移动的临界值 */
	private int touchSlop = 0;

	/** ActionDown时x的坐标 */
	private float downX, releaseX, touchStartX;

	/**
	 * The item shown on the middle page; setSelection and refreshPages allow -1 when there are no
	 * items.
	 */
	private int currentIndex = 0;

	/**
	 * When false, resetPages only recentres on page 1 and does not rebind the views; onTouchEvent
	 * clears it when a drag settles back on the middle page.
	 */
	private boolean needsReset = true;

	public TencentGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onInitViews and createPageView run from this constructor, before a subclass's own field
		// initializers, so overrides cannot rely on those fields.
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		onInitViews();
		for (int i = 0; i < 3; i++) {
			// addView rejects a null child, so a subclass must return a view from createPageView.
			addView(createPageView());
		}
	}

	protected void onInitViews() {
	}

	public final void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	public final void setMotionListener(final OnEventListener listener) {
		motionListener = listener;
		// Only the three image views that exist now get the listener; a missing one is logged and
		// skipped.
		final MultiTouchImageView prevImageView = getPageImageView(0);
		final MultiTouchImageView currImageView = getPageImageView(1);
		final MultiTouchImageView nextImageView = getPageImageView(2);

		if (prevImageView != null)
			prevImageView.setOnSingleTapListener(motionListener);
		else
			LoggerFactory.getLogger("TencentGallery").warn(
					"setOnMotionListener:prevImageView is null.");

		if (currImageView != null)
			currImageView.setOnSingleTapListener(motionListener);
		else
			LoggerFactory.getLogger("TencentGallery").warn(
					"setOnMotionListener:currImageView is null.");

		if (nextImageView != null)
			nextImageView.setOnSingleTapListener(motionListener);
		else
			LoggerFactory.getLogger("TencentGallery").warn(
					"setOnMotionListener:nextImageView is null.");
	}

	protected void preparePage(View view, int position) {
		// resetPages passes currentIndex - 1 and + 1, so positions -1 and getCount() reach here at
		// the ends; the base version binds nothing in any case.
		if (position >= 0 && position >= getCount()) {
			return;
		}

	}

	protected int getCount() {
		return 0;
	}

	protected long getItemId(int position) {
		return position;
	}

	protected View createPageView() {
		return null;
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	private MultiTouchImageView getPageImageView(final int index) {
		MultiTouchImageView imageView = null;
		// Returns null unless the child exists and its tag is an ImageHolder.
		View view = getChildAt(index);
		if (view != null) {
			Object object = view.getTag();
			if (object != null && object instanceof ImageHolder) {
				imageView = ((ImageHolder) object).image;
			}
		}
		return imageView;
	}

	public final void setSelection(int index) {
		// Accepts -1 through getCount() - 1 and ignores any other index without calling the
		// listener.
		if (index >= -1 && index < getCount()) {
			currentIndex = index;
			resetPages();
			if (itemSelectedListener != null) {
				// The parent argument is null, and the view passed is always the middle page.
				itemSelectedListener.onItemSelected(null, getChildAt(1),currentIndex, getItemId(currentIndex));
			}
		}
	}

	final void resetPages() {
		if (needsReset) {
			final MultiTouchImageView prevImageView = getPageImageView(0);
			final MultiTouchImageView currImageView = getPageImageView(1);
			final MultiTouchImageView nextImageView = getPageImageView(2);

			if (prevImageView != null) {
				prevImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// With no items, each view's bitmap is cleared instead of bound.
				if (getCount() > 0) {
					preparePage(getChildAt(0), currentIndex - 1);
				} else {
					prevImageView.setImageBitmap(null);
				}
			} else {
				LoggerFactory.getLogger("TencentGallery").warn(
						"reset:prevImageView is null.");
			}

			if (currImageView != null) {
				currImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (getCount() > 0) {
					preparePage(getChildAt(1), currentIndex);
				} else {
					currImageView.setImageBitmap(null);
				}
			} else {
				LoggerFactory.getLogger("TencentGallery").warn(
						"reset:currImageView is null.");
			}

			if (nextImageView != null) {
				nextImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (getCount() > 0) {
					preparePage(getChildAt(2), currentIndex + 1);
				} else {
					nextImageView.setImageBitmap(null);
				}
			} else {
				LoggerFactory.getLogger("TencentGallery").warn(
						"reset:nextImageView is null.");
			}
		}
		// Runs whether or not the pages were rebound: a zero-distance 10 ms scroll starting one
		// page width in makes computeScroll snap to page 1, for example to x 480 in a 480-wide
		// gallery.
		pageIndex = 1;
		scroller.startScroll(1 * getWidth(), 0, 0, 0, 10);
		invalidate();
	}

	public final void refreshPages() {
		// Clamps currentIndex into -1 .. getCount() - 1: with 5 items an index of 7 becomes 4, and
		// with no items it becomes -1.
		if (currentIndex >= getCount()) {
			currentIndex = getCount() - 1;
		}
		if (currentIndex < -1) {
			currentIndex = -1;
		}

		// Forces a rebind even if a drag had cleared needsReset.
		needsReset = true;
		setSelection(currentIndex);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		SavedState myState = new SavedState(superState);
		myState.selectedIndex = currentIndex;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// -1 leaves currentIndex unchanged; any other value is clamped into 0 .. getCount() - 1,
		// so with no items the result is 0. The pages are not rebound here.
		if (savedState.selectedIndex != -1) {
			currentIndex = savedState.selectedIndex;
			if (currentIndex >= getCount()) {
				currentIndex = getCount() - 1;
			}
			if (currentIndex < 0) {
				currentIndex = 0;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		// Once a drag has started, every move is taken without checking the slop again.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			// A down while the scroller is still running is taken at once, so the user can catch
			// the moving page.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - downX);
			if (xDiff > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}

		// Returning true sends the rest of the gesture to onTouchEvent instead of the page views.
		return touchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		final MultiTouchImageView currImageView = getPageImageView(1);
		// The middle page's image view sees each event first. When it consumes one, paging stops
		// there, except that pointer down and up still go on so a two-finger lift can turn the
		// page.
		if (currImageView != null && currImageView.handleTouch(event)) {
			if ((action != MotionEvent.ACTION_POINTER_UP) && (action != MotionEvent.ACTION_POINTER_DOWN))
				return true;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// The tracker is created on first use and recycled when the gesture ends.
		velocityTracker.addMovement(event);

		float x = event.getX();
		final float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = x;
			touchStartX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaX is positive when the finger moves left, which scrolls toward the next page.
			final int deltaX = (int) (downX - x);
			downX = x;
			if (deltaX < 0) {
				// Scrolling back needs an earlier item and a positive scroll position, and never
				// goes past x 0. The ratio uses the touch point's coordinates, not its movement:
				// at x 400, y 30 it is 0.075, so the move is ignored.
				if (currentIndex > 0 && Math.abs((double) y / x) > 0.1f && scrollBase > 0) {
					scrollBy(Math.max(-scrollBase, deltaX), 0);
					invalidate();
				}
			} else if (deltaX > 0) {
				if (currentIndex < getCount() - 1 && Math.abs((double) x / y) > 0.1f) {
					// This is the room left before the last page's right edge; with three 480-wide
					// pages and scrollBase 480 it is 1440 - 480 - 480 = 480.
					final int availableToScroll = getChildAt(getChildCount() - 1).getRight()
							- scrollBase - getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 双指抬起时，让抬起点与起点相距超过 10，以便翻页
			x = touchStartX + 10 + 3;
		// There is no break above, so ACTION_POINTER_UP arrives here with its adjusted x.
		case MotionEvent.ACTION_UP:
			releaseX = x;
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Velocity is in pixels per second. More than 1000 to the right turns back a page and
			// more than 1000 to the left turns forward, each only if an item exists in that
			// direction.
			velocityTracker.computeCurrentVelocity(1000);
			final int velocityX = (int) velocityTracker.getXVelocity();

			if (velocityX > 1000 && pageIndex > 0 && currentIndex > 0) {
				currentIndex--;
				needsReset = true;
				smoothScrollToPage(pageIndex - 1);
			} else if (velocityX < -1000 && pageIndex < getChildCount() - 1 && currentIndex < getCount() - 1) {
				currentIndex++;
				needsReset = true;
				smoothScrollToPage(pageIndex + 1);
			} else if (currentIndex > 0 && currentIndex < getCount() - 1) {
				// Rounds the scroll position to the nearest page: with width 480, scrollBase 800
				// gives (800 + 240) / 480 = 2, the next page, and scrollBase 200 gives 0, the
				// previous one.
				final int whichScreen = (scrollBase + (getWidth() / 2)) / getWidth();
				// A release less than 10 pixels from the start scrolls nowhere.
				if (!(Math.abs(releaseX - touchStartX) < 10)) {
					if (whichScreen > 1) {
						needsReset = true;
						currentIndex++;
					} else if (whichScreen <= 0) {
						needsReset = true;
						currentIndex--;
					} else {
						needsReset = false;
					}
					smoothScrollToPage(whichScreen);
				}
			} else {
				//reset current page
				pageIndex = 1;
				// Reached when currentIndex is the first or last item, or -1, so a slow drag there
				// always returns to the middle page.
				scroller.startScroll(pageIndex * getWidth(), 0, 0, 0, 10);
				invalidate();
			}

			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}

		// scrollBase is refreshed from the real scroll position after every event, so the next
		// move or release measures from where the view now is.
		scrollBase = getScrollX();
		return true;
	}

	/** 滚屏方法 */
	private void smoothScrollToPage(int whichScreen) {
		// Animates from scrollBase to whichScreen * width over 300 ms; in a 480-wide gallery,
		// going from 800 to page 2 moves by 160.
		pageIndex = whichScreen;
		final int baseX = whichScreen * getWidth();
		final int delta = baseX - scrollBase;
		scroller.startScroll(scrollBase, 0, delta, 0, DEFAULT_DURATION);
		invalidate();
		// Posted with the same delay as the scroll, so it runs when the animation should have
		// ended.
		postDelayed(new GalleryScrollRunnable(this),DEFAULT_DURATION);
		if (itemSelectedListener != null) {
			// The listener hears the new currentIndex when the scroll starts, not when it ends.
			itemSelectedListener.onItemSelected(null, getChildAt(1),currentIndex, getItemId(currentIndex));
		}
		// The only caller is onTouchEvent, which sets scrollBase again from getScrollX once the
		// event finishes.
		scrollBase = 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		int childLeft = 0;
		// GONE children take no space; with three visible 480-wide pages, the left edges are 0,
		// 480 and 960.
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth,child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Both dimensions must arrive as EXACTLY specs, or measuring throws IllegalStateException.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("error mode.");
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("error mode.");
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each page gets the gallery's own specs, so every page is exactly as wide as the
			// gallery.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Keeps the current page in view after a size change.
		scrollTo(pageIndex * width, 0);
	}

	/**
	 * 随 scroller 推进滚动位置，并持续刷新
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// scrollBase follows the animation, so a drag that interrupts it starts from the
			// animated position.
			scrollBase = scroller.getCurrX();
			scrollTo(scrollBase, 0);
			postInvalidate();
		}
	}

	/** 保存/恢复状态 */
	public static class SavedState extends View.BaseSavedState {
		int selectedIndex = 0;

		public static final Parcelable.Creator<SavedState> CREATOR =  new SavedStateCreator();
		
		/**
		 * Reads in the order writeToParcel writes: first the super state, then selectedIndex.
		 */
		SavedState(Parcel in){
			super(in);
			selectedIndex = in.readInt();
		}
		
		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(selectedIndex);
		}
	}
}
