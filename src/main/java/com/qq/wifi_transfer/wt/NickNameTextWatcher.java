package com.qq.wifi_transfer.wt;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class NickNameTextWatcher implements TextWatcher {

	// Core references
	final NickNameSetActivity activity;

	NickNameTextWatcher(NickNameSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every text change, so the clear button shows only while hasNickName is true and
		// leaves the layout otherwise.
		activity.clearButton.setVisibility(NickNameSetActivity.hasNickName(activity) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
