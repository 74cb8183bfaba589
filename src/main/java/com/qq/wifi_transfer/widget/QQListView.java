/*
 * Registers itself as its own scroll listener and group-click listener, so outside scroll
 * listeners are kept in a list and fed each event. Layout and scroll both call updateHeader, which
 * sets headerVisible and places the header view according to the first visible row. dispatchDraw
 * then paints the header over the rows, onMeasure sizes it, and onTouchEvent treats a tap inside
 * its bounds as a click on the group beneath it. Group clicks and header taps expand or collapse
 * according to the adapter's getGroupClickStatus.
 */
package com.qq.wifi_transfer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list that draws a pinned group header over its rows. The adapter must also implement
 * PinnedHeaderAdapter, whose getHeaderMode picks the header mode: 0 hidden, 1 fixed at the top, 2
 * slid up as the first row leaves.
 */
public class QQListView extends ExpandableListView implements
		AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {
	private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
	private PinnedHeaderAdapter adapter;
	private View headerView ;
	private int headerWidth ;
	private int headerHeight ;
	/**
	 * -1 matches no mode, so the first layout with an adapter and a header view lays the header
	 * out.
	 */
	private int lastHeaderMode = -1 ;
	/**
	 * Set only by updateHeader; it controls both whether the header is drawn and whether it
	 * handles touches.
	 */
	private boolean headerVisible ;
	private float downX ;
	private float downY ;
	
	public QQListView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		// Goes through super because this class's setOnScrollListener only collects outside
		// listeners.
		super.setOnScrollListener(this);
		super.setOnGroupClickListener(this);
	}
	
	public QQListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
		super.setOnGroupClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if(headerVisible){
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX() ;
				downY = ev.getY() ;
				// A down inside the header is consumed, so the row underneath never sees it.
				if( downX <= headerWidth && downY <= headerHeight){
					return true ;
				}
				break ;
			case MotionEvent.ACTION_UP:
				
				/*
				 * click header.
				 * */
				float x = ev.getX() ;
				float y = ev.getY();
				float dX = Math.abs(x - downX) ;
				float dY = Math.abs(y - downY) ;
				// The up must land inside the header and be no farther from the down than the
				// header's size on each axis; with a 480x40 header, a down at (10,10) and an up at
				// (10,60) fall through to the list.
				if(x > headerWidth || y > headerHeight || dX > headerWidth || dY > headerHeight){
					break ;
				}
				/*
				 * up event is on the header
				 * and down event is on the header.
				 * */
				if (headerView != null) {
					// The group of the first visible row is the one the header stands for.
					int groupIndex = ExpandableListView
							.getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
					if (groupIndex >= 0) {
						// A getGroupClickStatus of 1 collapses the group under the header; any other
						// value expands it.
						if (adapter.getGroupClickStatus() == 1) {
							collapseGroup(groupIndex);
						} else {
							expandGroup(groupIndex);
						}
						setSelectedGroup(groupIndex);
					}
				}
				// Returns true even when there is no header view, so this up never reaches the
				// list.
				return true ;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(android.widget.ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException unless the adapter implements PinnedHeaderAdapter.
		this.adapter = (PinnedHeaderAdapter) adapter ;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list keeps listening to its own scrolls for the header and forwards them to l.
		if (l != null) {
			// Null is ignored; the same listener added twice is called twice.
			scrollListeners.add(l);
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Every group click is consumed: getGroupClickStatus 0 expands and selects the group, 1
		// collapses it, and other values do nothing.
		if (groupPosition >= 0) {
			if (adapter.getGroupClickStatus() == 0) {
				parent.expandGroup(groupPosition);
				parent.setSelectedGroup(groupPosition);
			} else if (adapter.getGroupClickStatus() == 1) {
				parent.collapseGroup(groupPosition);
			}
		}
		// Return true to consume the event.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a child, so it is measured here with the list's own specs; its
			// size then bounds the touch area and the header's layout.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		final long elpv = getExpandableListPosition(getFirstVisiblePosition());
		final int groupIndex = ExpandableListView.getPackedPositionGroup(elpv);
		int childIndex = ExpandableListView.getPackedPositionChild(elpv);
		// Without an adapter, mode equals lastHeaderMode, so the header is not laid out again.
		final int mode = adapter != null ? adapter.getHeaderMode() : lastHeaderMode;
		
		if(headerView != null && adapter != null && mode != lastHeaderMode){
			lastHeaderMode = mode ;
			headerView.layout(0, 0, headerWidth, headerHeight);
		}
		updateHeader(childIndex);
	}
	
	/**
	 * 根据首个可见项，更新悬浮分组头的可见性和位置
	 * */
	private void updateHeader(final int childIndex){
		if (headerView != null && adapter != null && ((ExpandableListAdapter)adapter).getGroupCount() != 0) {
			
			// A child index of -1 means the first visible row is a group row; when that row's
			// bottom is at or below the header height, the row itself shows the group, so the
			// header is hidden.
			if(childIndex == -1 && getChildAt(0).getBottom() >= headerHeight){
				headerVisible = false;
				return ;
			}
			
			final int mode = adapter.getHeaderMode() ;
			// Modes other than 0, 1 and 2 leave headerVisible as it was.
			switch (mode) {
			case 0:
				headerVisible = false;
				break ;
			case 1:
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
				headerVisible = true;
				break ;
			case 2:
				final int bottom = getChildAt(0).getBottom();
				final int headerHeightLocal = headerView.getHeight();
				// For a 40-pixel header over a first row ending at 25, y is -15 and the header
				// spans -15 to 25, pushed up by the leaving row; once the bottom reaches 40 or
				// more, y is 0.
				final int y = (bottom < headerHeightLocal) ? (bottom - headerHeightLocal) : 0;
				if (headerView.getTop() != y) {
					headerView.layout(0, y, headerWidth, headerHeight + y);
				}
				headerVisible = true;
				break ;
			}
		}
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows so the header sits on top of them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
		final long elpv = getExpandableListPosition(firstVisibleItem);
		final int groupIndex = ExpandableListView.getPackedPositionGroup(elpv);
		final int childIndex = ExpandableListView.getPackedPositionChild(elpv);
		// Runs on every scroll, not only on layout, so the header follows the rows as they move.
		updateHeader(childIndex);
		for (OnScrollListener l : scrollListeners) {
			l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		for (OnScrollListener l : scrollListeners) {
			l.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean setSelectedChild(final int groupPosition, final int childPosition, final boolean shouldExpandGroup) {
		// childPosition is lowered by one before the base call: setSelectedChild(2, 3, true)
		// selects child 2 of group 2.
		return super.setSelectedChild(groupPosition, childPosition - 1, shouldExpandGroup);
	}
}
