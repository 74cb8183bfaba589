package com.qq.wifi_transfer.wt;

import android.util.Log;

import com.qq.wifi_transfer.wt.device.UpnpManager;

import org.slf4j.LoggerFactory;

final class HistorySearchTask implements Runnable {

	// Core references
	final HistoryDeviceGuideActivity activity;
	final boolean cpSearch;

	HistorySearchTask(HistoryDeviceGuideActivity activity, boolean cpSearch) {
		this.activity = activity;
		this.cpSearch = cpSearch;
	}

	@Override
	public void run() {
		// The control point search runs only when cpSearch is set. Any exception is logged and
		// swallowed, so the checks below always run.
		if (cpSearch) {
			try {
				UpnpManager.getInstance().getControlPointService().search();
			} catch (Exception e) {
				LoggerFactory.getLogger("TransferHelper").warn(Log.getStackTraceString(e));
			}
		}
		LoggerFactory.getLogger("HistoryDeviceGuideActivity").info("cpSearch=" + cpSearch);
		HistoryDeviceGuideActivity.checkDeviceOnline(activity);
		HistoryDeviceGuideActivity.clearRefreshing(activity);
	}
}
