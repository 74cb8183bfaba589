package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.widget.IndexCallback;

final class NickNameTitleListener implements IndexCallback {

	// Core references
	final NickNameSetActivity activity;

	NickNameTitleListener(NickNameSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIndexSelected(int index) {
		// Index 0 runs saveNickName, index 1 finishes without saving, and other indexes are ignored.
		switch (index) {
			case 0:
				NickNameSetActivity.saveNickName(activity);
				break;
			case 1:
				activity.finish();
				break;
		}
	}
}
