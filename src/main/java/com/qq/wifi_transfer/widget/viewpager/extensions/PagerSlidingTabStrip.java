/*
 * Builds the tabs from the pager and keeps them in step through the ViewPager.OnPageChangeListener
 * calls the strip receives. setViewPager must run before any tab click, because onClick needs the
 * stored pager. A tab tap only moves the pager; the pager's onPageSelected then runs markTab.
 * markTab stores currentPosition, which onDraw reads to place the underline.
 */
package com.qq.wifi_transfer.widget.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per pager page, titled by the adapter's getPageTitle. Tapping a tab selects its page;
 * the current tab is selected and underlined. The strip listens to the pager and forwards to the
 * listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends LinearLayout implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default, so without this the underline would never be
		// painted.
		setWillNotDraw(false);
		// Rounds 3 dp to the nearest pixel; for example, density 1.5 gives 4.5 + 0.5 = 5 px.
		indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The pager must already have its adapter.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		// Removes the old tabs so a repeated call rebuilds the row instead of adding to it.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 splits the strip's width equally among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		markTab(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void markTab(int position) {
		currentPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// Tabs were added in page order, so the child index is the page index.
		pager.setCurrentItem(indexOfChild(v));
	}

	@Override
	public void onPageSelected(int position) {
		markTab(position);
		if (delegatePageListener != null) {
			delegatePageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (delegatePageListener != null) {
			delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (delegatePageListener != null) {
			delegatePageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getChildAt gives null for a position with no tab, for example before any tabs exist, and
		// then no underline is drawn.
		View tab = getChildAt(currentPosition);
		if (tab != null) {
			// the underline takes the tab's text colour
			indicatorPaint.setColor(((TextView) tab).getCurrentTextColor());
			// The underline spans the tab's left to right edges along the bottom indicatorHeight
			// pixels of the strip.
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(),
					getHeight(), indicatorPaint);
		}
	}
}
