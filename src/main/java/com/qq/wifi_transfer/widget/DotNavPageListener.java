/*
 * When registered on a ViewPager, it passes each selected page index to the nav bar's
 * setCurrentItem so both show the same index.
 */
package com.qq.wifi_transfer.widget;

import android.support.v4.view.ViewPager;

/**
 * Forwards page selection to the {@link DotStyleNavBar}.
 */
final class DotNavPageListener extends ViewPager.SimpleOnPageChangeListener {
	final DotStyleNavBar navBar;

	DotNavPageListener(DotStyleNavBar navBar) {
		this.navBar = navBar;
	}

	@Override
	public final void onPageSelected(int index) {
		navBar.setCurrentItem(index);
		super.onPageSelected(index);
	}
}
