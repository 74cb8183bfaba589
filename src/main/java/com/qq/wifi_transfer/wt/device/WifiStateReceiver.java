/*
 * Turns two Wi-Fi broadcasts into WifiStateListener calls: a network-state change goes to
 * onApChanged with the intent, Wi-Fi switched off goes to onWifiDisabled, and switched on goes to
 * onWifiEnabled. Other Wi-Fi states, such as enabling or disabling, are ignored. After
 * clearListener, every broadcast is dropped.
 */
package com.qq.wifi_transfer.wt.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.slf4j.LoggerFactory;

/**
 * wifi状态监听
 */
final class WifiStateReceiver extends BroadcastReceiver {

	private WifiStateListener listener;
	
	public WifiStateReceiver(WifiStateListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		DeviceConfig dc = DeviceConfig.getInstance();
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// 网络状态监听
			if (listener != null) {
				listener.onApChanged(intent);
			}
		}
		else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// A missing extra falls back to the unknown state, which matches neither branch.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
				LoggerFactory.getLogger("DeviceManager").info("wifi closed.");
				if (listener != null) {
					listener.onWifiDisabled();
				}
			} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				LoggerFactory.getLogger("DeviceManager").info("wifi opened.");
				if (listener != null) {
					listener.onWifiEnabled();
				}
			}
		}
	}

	/**
	 * UpnpManager.stopDevice calls this right after unregistering, so a broadcast already on its
	 * way reaches no listener.
	 */
	public final void clearListener()
	{
		listener = null;
	}
	
}
