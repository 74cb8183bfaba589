/*
 * Runs one discovery pass: an optional control point search, then resuming and announcing the
 * local UPnP device, then a ping scan when the hotspot is enabled, and finally a report to
 * WifiTransferMain.onSearchFinished. Each network step has its own try block, so an exception in
 * one is logged and the later steps still run.
 */
package com.qq.wifi_transfer.wt;

import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.PingSearcher;
import com.qq.wifi_transfer.wt.network.NetUtils;

import org.slf4j.LoggerFactory;

/**
 * search task
 */
final class TransferSearchTask implements Runnable {
	final WifiTransferMain main;

	final boolean cpSearch;

	TransferSearchTask(WifiTransferMain main, boolean cpSearch) {
		this.main = main;
		this.cpSearch = cpSearch;
	}

	@Override
	public final void run() {
		// The control point search runs only when cpSearch is set; the renderer steps always run.
		if (this.cpSearch) {
			// CP搜索
			try {
				UpnpManager.getInstance().getControlPointService().search();
			} catch (Exception e) {
				LoggerFactory.getLogger("TransferHelper").warn(Log.getStackTraceString(e));
			}
		}
		LoggerFactory.getLogger("WifiTransferMain").info("cpSearch=" + this.cpSearch);

		// Resume comes before announce inside one try block, so a failure in resume skips announce
		// but not the ping step.
		try {
			UpnpManager.getInstance().getDeviceService().resume();
			UpnpManager.getInstance().getDeviceService().announce();
		} catch (Exception e) {
			LoggerFactory.getLogger("TransferHelper").warn(Log.getStackTraceString(e));
		}
		if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
			try {
				// Waits 5000 ms before scanning, blocking whichever thread runs this task for that
				// time.
				Thread.sleep(5000);
			} catch (Exception e) {
				LoggerFactory.getLogger("TransferHelper").warn(Log.getStackTraceString(e));
			}
			PingSearcher pingSearcher = UpnpManager.getInstance().getPingSearcher();
			int count = PingSearcher.getHostCount();
			LoggerFactory.getLogger("TransferHelper").info("ping:max machines count=" + count);
			// Scans only when getHostCount is within 0 to 256 inclusive. For example, 254 scans,
			// while -1 or 1024 only logs.
			if (count >= 0 && count <= 256) {
				pingSearcher.scan();
			} else {
				LoggerFactory.getLogger("TransferHelper").info("ping:ping machines cnt out of bound.");
			}
		}
		this.main.onSearchFinished();
	}
}
