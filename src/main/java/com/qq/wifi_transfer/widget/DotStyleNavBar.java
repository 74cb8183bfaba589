package com.qq.wifi_transfer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted.
 */
public class DotStyleNavBar extends View {
	private static final int DOT_COLOR = 0xFFCCCCCC;
	private static final int CURRENT_DOT_COLOR = 0xFF1E90FF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Dot radius and distance between dot centres, in px. */
	private final float radius, spacing;
	private int count = 0;
	private int current = 0;

	public DotStyleNavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 16 * density;
	}

	/**
	 * Shows one dot per page of the pager's adapter and follows the pager's page changes.
	 */
	public final void setViewPager(ViewPager pager) {
		count = pager.getAdapter().getCount();
		current = pager.getCurrentItem();
		pager.setOnPageChangeListener(new DotNavPageListener(this));
		requestLayout();
		invalidate();
	}

	public final void setCurrentItem(int index) {
		current = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = (int) (count * spacing) + getPaddingLeft() + getPaddingRight();
		final int height = (int) spacing + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The row is centred in the view.
		float cx = (getWidth() - (count - 1) * spacing) / 2;
		final float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? CURRENT_DOT_COLOR : DOT_COLOR);
			canvas.drawCircle(cx, cy, radius, paint);
			cx += spacing;
		}
	}
}
