/*
 * Finds and joins a Wi-Fi network whose SSID starts with a given prefix, and stores the local
 * hotspot name in the "wifi_ap" preferences. startScan turns Wi-Fi on, requests a scan and
 * schedules one Timer that runs ScanTask after 2 s and then every 3 s. On a match, ScanTask calls
 * connectWifi and then stopScan, which cancels the timer. A second startScan while the timer runs
 * only requests another system scan.
 */
package com.qq.wifi_transfer.wt.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.qq.wifi_transfer.WTApplication;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.slf4j.LoggerFactory;

public final class WifiConnector {
	/**
	 * Non-null exactly while a scan timer is scheduled; startScan and stopScan set and clear it
	 * under the instance lock.
	 */
	private Timer scanTimer;
	private static String apNameKey = "wyFire_ap_name";

	/**
	 * 返回扫描结果中第一个以指定前缀开头的SSID,没有则返回null
	 */
	static String findSsidByPrefix(String prefix) {
		List<ScanResult> scanResults = WTApplication.getInstance()
				.getWifiManager().getScanResults();
		if (scanResults != null) {
			Iterator<ScanResult> iterator = scanResults.iterator();
			ScanResult scanR;
			// Returns the first match in scan-result order, or null when there are no results or
			// none match.
			do {
				if (!iterator.hasNext()) {
					return null;
				}
				scanR = iterator.next();
				LoggerFactory.getLogger("WifiConnection").trace(
						"scan result ssid :" + scanR.SSID);
			} while (!scanR.SSID.startsWith(prefix));
			LoggerFactory.getLogger("WifiConnection").error(
					"scan result ssid :" + scanR.SSID);
			return scanR.SSID;
		}
		return null;
	}

	public final synchronized void startScan(String ssid) {
		WifiManager manager = WTApplication.getInstance().getWifiManager();
		if (!manager.isWifiEnabled()) {
			manager.setWifiEnabled(true);
		}
		manager.startScan();
		if (this.scanTimer != null) {
			LoggerFactory.getLogger("WifiConnection").info("timer has opened ");
			return;
		}
		scanTimer = new Timer();
		scanTimer.schedule(new ScanTask(this, ssid), 2000L, 3000L);
		LoggerFactory.getLogger("WifiConnection").info("startScan " + ssid);
	}

	public final synchronized void stopScan() {
		LoggerFactory.getLogger("WifiConnection").error("stopScan ");
		if (this.scanTimer != null) {
			this.scanTimer.cancel();
			this.scanTimer = null;
		}
	}

	public static void connectWifi(String ssid) {
		LoggerFactory.getLogger("WifiConnection").info("connectWifi ");
		WifiManager wifiManager = WTApplication.getInstance().getWifiManager();
		List<WifiConfiguration> configuredNetworks = wifiManager
				.getConfiguredNetworks();
		for (WifiConfiguration config : configuredNetworks) {
			LoggerFactory.getLogger("WifiConnection").info(
					"config ssid:" + config.SSID + " wepTxKeyIndex:"
							+ config.networkId);
			// Saved SSIDs are wrapped in quotes, so the match starts at index 1; an entry
			// "\"wyFireHotspot042\"" is removed before the new network is added.
			if (config.SSID.startsWith(getHotspotPrefix(), 1)) {
				boolean isOk = wifiManager.removeNetwork(config.networkId);
				LoggerFactory.getLogger("WifiConnection").error(
						"removeNetwork " + isOk);
				wifiManager.saveConfiguration();
			}
		}

		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// 设置配置属性为无密码的公开wifi
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// The network is added as open, with no key; hiddenSSID makes the system probe for it by
		// name.
		config.hiddenSSID = true;
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedAuthAlgorithms
				.set(WifiConfiguration.AuthAlgorithm.SHARED);
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		int netId = wifiManager.addNetwork(config);
		LoggerFactory.getLogger("WifiConnection")
				.info("addNetwork netId=" + netId);
		// addNetwork returns -1 on failure, and then nothing is saved or enabled;
		// enableNetwork(netId, true) disables the other networks.
		if (netId != -1) {
			wifiManager.saveConfiguration();
			boolean isOk = wifiManager.enableNetwork(netId, true);
			LoggerFactory.getLogger("WifiConnection").info(
					"enable network " + netId + isOk);
		}
	}

	public static String getHotspotPrefix() {
		return "wyFireHotspot";
	}

	/**
	 * 
	 * @return 000-999
	 */
	public static String generateRandomSuffix() {

		Random random = new Random();

		// Seeding from the clock makes calls within the same millisecond return the same suffix.
		random.setSeed(System.currentTimeMillis());

		int r = random.nextInt(1000);
		// Pads to three digits: 7 gives "007", 42 gives "042", and 512 stays "512".
		if (r < 10) {
			return "00" + r;
		} else if (r < 100) {
			return "0" + r;
		} else {
			return "" + r;
		}
	}

	public static void saveApName(Context context, String name) {
		context
				.getSharedPreferences("wifi_ap", Context.MODE_PRIVATE)
				.edit()
				.putString(apNameKey, name)
				.commit();
	}

	public static String getApName(Context context) {
		String name = context.getSharedPreferences("wifi_ap",
				Context.MODE_PRIVATE).getString(apNameKey, "");
		// A missing or empty stored name falls back to "AndroidAp".
		if (name.equals("")) {
			name = "AndroidAp";
		}
		return name;
	}
}
