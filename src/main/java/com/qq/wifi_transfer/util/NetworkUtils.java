package com.qq.wifi_transfer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.network.NetUtils;

import java.util.List;

/**
 * Static queries of the current network state; every member is static.
 */
public final class NetworkUtils {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return getActiveNetworkInfo(context) != null;
	}

	/**
	 * This device's IPv4 on Wi-Fi as text. With the hotspot on, the Wi-Fi address is 0, so the
	 * first non-loopback IPv4 of the host is taken instead. "0.0.0.0" when there is none.
	 */
	public static String getIpAddress() {
		WifiInfo info = WTApplication.getInstance().getWifiManager().getConnectionInfo();
		int ip = info != null ? info.getIpAddress() : 0;
		if (ip == 0) {
			List<String> addresses = NetUtils.getLocalIpv4Addresses();
			if (!addresses.isEmpty()) {
				return addresses.get(0);
			}
		}
		return NetUtils.formatIpv4(NetUtils.toNetworkOrder(ip));
	}

	/**
	 * The Wi-Fi MAC as WifiInfo gives it (e.g. "aa:bb:cc:dd:ee:ff"), or null if unknown.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		return info != null ? info.getMacAddress() : null;
	}

	/**
	 * 1 Wi-Fi, 2 2G, 3 3G (any faster mobile network too), 0 none or other.
	 */
	public static int classifyNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return 0;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return 1;
		case ConnectivityManager.TYPE_MOBILE:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;
			default:
				return 3;
			}
		default:
			return 0;
		}
	}

	/**
	 * Network type in the statistics codes: 1 2G, 2 3G, 3 Wi-Fi, 4 wired, 0 unknown.
	 */
	public static int getNetworkCategory(Context context) {
		switch (classifyNetwork(context)) {
		case 1:
			return 3;
		case 2:
			return 1;
		case 3:
			return 2;
		default:
			NetworkInfo info = getActiveNetworkInfo(context);
			return info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET ? 4 : 0;
		}
	}
}
