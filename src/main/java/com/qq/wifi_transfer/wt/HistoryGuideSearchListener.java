package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.device.ResultCallback;

final class HistoryGuideSearchListener implements ResultCallback {

	// Core references
	final HistoryDeviceGuideActivity activity;

	HistoryGuideSearchListener(HistoryDeviceGuideActivity activity) {
		this.activity = activity;
	}

	/**
	 * Forwards result unchanged to startRefresh on the activity.
	 */
	@Override
	public void onResult(boolean result) {
		HistoryDeviceGuideActivity.startRefresh(activity, result);
	}
}
