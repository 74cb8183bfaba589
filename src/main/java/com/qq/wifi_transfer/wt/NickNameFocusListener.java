/*
 * When the nickname field gains focus, this makes the soft keyboard always visible with resize
 * adjustment; losing focus changes nothing.
 */
package com.qq.wifi_transfer.wt;

import android.view.View;
import android.view.WindowManager;

final class NickNameFocusListener implements View.OnFocusChangeListener {

	// Core references
	final NickNameSetActivity activity;

	NickNameFocusListener(NickNameSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}
}
