/*
 * WifiConnector's timer runs this task on each tick. Each run connects to the first scanned SSID
 * that starts with the prefix, then stops the timer.
 */
package com.qq.wifi_transfer.wt.network;

import com.qq.wifi_transfer.WTApplication;

import java.util.TimerTask;

import org.slf4j.LoggerFactory;

final class ScanTask extends TimerTask {
	final WifiConnector connector;
	final String ssid;

	ScanTask(WifiConnector connector, String ssid) {

		this.connector = connector;
		this.ssid = ssid;
	}

	@Override
	public final void run() {

		String ssid = this.ssid;
		LoggerFactory.getLogger("WifiConnection").info("scan wifi ssid " + ssid);

		// An active hotspot cancels later runs, but this run still checks the current results.
		if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
			this.connector.stopScan();
		}

		String foundSsid = WifiConnector.findSsidByPrefix(ssid);
		if (foundSsid != null) {
			WTApplication.getContext();
			WifiConnector.connectWifi(foundSsid);
			this.connector.stopScan();
		}

	}
}
