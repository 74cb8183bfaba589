/*
 * Animation callback that, when the animation ends, restores the auto-receive row's selector
 * background and hides its list container. Start and repeat events do nothing.
 */
package com.qq.wifi_transfer.wt;

import android.view.View;
import android.view.animation.Animation;

import com.qq.wifi_transfer.R;

final class SettingsAnimationListener implements Animation.AnimationListener {

	// Core references
	final SettingsMain activity;

	SettingsAnimationListener(SettingsMain activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The background and visibility change only at the end of the animation, so the list stays
		// visible while it plays.
		activity.autoReceiveListLayout.setBackgroundResource(R.drawable.setup_cell_bg_selector);
		activity.autoReceiveListParent.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
