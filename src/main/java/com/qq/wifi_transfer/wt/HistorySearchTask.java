package com.qq.wifi_transfer.wt;

import android.util.Log;

import com.qq.wifi_transfer.wt.device.UpnpManager;

import org.slf4j.LoggerFactory;

final class HistorySearchTask implements Runnable {

	// Core references
	final HistoryDeviceGuideActivity activity;
	final boolean enabled;

	HistorySearchTask(HistoryDeviceGuideActivity activity, boolean enabled) {
		this.activity = activity;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		// The control point search runs only when enabled. Any exception is logged and swallowed,
		// so the checks below always run.
		if (enabled) {
			try {
				UpnpManager.getInstance().getControlPointService().search();
			} catch (Exception e) {
				LoggerFactory.getLogger("TransferHelper").warn(Log.getStackTraceString(e));
			}
		}
		LoggerFactory.getLogger("HistoryDeviceGuideActivity").info("cpSearch=" + enabled);
		HistoryDeviceGuideActivity.checkDeviceOnline(activity);
		HistoryDeviceGuideActivity.clearRefreshing(activity);
	}
}
