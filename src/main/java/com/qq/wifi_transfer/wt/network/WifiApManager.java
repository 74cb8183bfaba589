/*
 * Switches this device's Wi-Fi hotspot on or off and reads its state by calling WifiManager's
 * setWifiApEnabled and getWifiApState through reflection, logging exceptions instead of throwing
 * them.
 */
package com.qq.wifi_transfer.wt.network;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.qq.wifi_transfer.WTApplication;

import java.lang.reflect.Method;

import org.slf4j.LoggerFactory;

public final class WifiApManager {
	private final WifiManager wifiManager = WTApplication.getInstance()
			.getWifiManager();

	public final boolean setApEnabled(WifiConfiguration config, boolean enabled) {
		Method method;
		Object[] args;
		boolean result = false;
		try {
			if (enabled) {
				// Client Wi-Fi is turned off before enabling the hotspot; disabling the hotspot
				// does not turn it back on.
				this.wifiManager.setWifiEnabled(false);
			}
			method = this.wifiManager
					.getClass()
					.getMethod("setWifiApEnabled",
							new Class[] { WifiConfiguration.class,
									Boolean.TYPE });
			args = new Object[2];
			args[0] = config;
			args[1] = Boolean.valueOf(enabled);
			// Any reflection or invocation failure leaves result false.
			result = (Boolean) method.invoke(wifiManager, args);
		} catch (Exception e) {
			LoggerFactory.getLogger("WifiManager4Ap").warn(
					Log.getStackTraceString(e));
		}
		return result;
	}

	public final int getApState() {
		Method getStateMethod;
		int result;
		try {
			getStateMethod = wifiManager.getClass().getMethod("getWifiApState");
			result = (Integer) getStateMethod.invoke(wifiManager);
		} catch (Exception e) {
			LoggerFactory.getLogger("WifiManager4Ap").warn(
					Log.getStackTraceString(e));
			// Fallback when the state cannot be read: 4, or 14 from HONEYCOMB onward.
			result = 4;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				result += 10;
			}
		}
		return result;
	}

}
