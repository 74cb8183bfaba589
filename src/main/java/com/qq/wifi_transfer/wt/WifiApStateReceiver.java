/*
 * Listens for hotspot state broadcasts and forwards the enabled, failed and disabled states to
 * WifiTransferMain. The activity is held through a WeakReference, so the receiver does not keep it
 * alive. Broadcasts that arrive after the activity is gone or finishing are dropped.
 */
package com.qq.wifi_transfer.wt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.ref.WeakReference;

import org.slf4j.LoggerFactory;

/**
 * WifiAp 的状态广播接收，用于接收ap不同的状态
 */
final class WifiApStateReceiver extends BroadcastReceiver {
	private WeakReference<WifiTransferMain> mainRef;

	public WifiApStateReceiver(WifiTransferMain main) {
		mainRef = new WeakReference<WifiTransferMain>(main);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (null == mainRef) {
			return;
		}
		WifiTransferMain main = mainRef.get();
		if (null == main || main.isFinishing()) {
			return;
		}

		final String action = intent.getAction();

		if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			// 从HONEYCOMB起热点状态码加10
			int defaultCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 10 : 0;
			// Defaults to the failed code, so a broadcast without the extra counts as a failure:
			// 14 on HONEYCOMB and later, 4 before.
			int defaultVal = defaultCode + 4;
			final int statusCode = intent.getIntExtra("wifi_state",
					defaultVal); // 获取到的状态码
			LoggerFactory.getLogger("WifiTransferMain").debug("ap status code:" + statusCode);

			// 接收到Wifi热点连接成功的广播
			int enabled_code = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 10 : 0;
			enabled_code += 3;
			// On HONEYCOMB and later the codes compared are 13 for enabled, 14 for failed and 11
			// for disabled; before that they are 3, 4 and 1. Any other code, such as 12, is
			// ignored.
			if (statusCode == enabled_code) {
				LoggerFactory.getLogger("WifiTransferMain").debug("WIFI_AP_STATE_ENABLED");
				main.onApEnabled();
			} else {
				int failed_code = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 10 : 0;
				failed_code += 4;
				if (statusCode == failed_code) {
					LoggerFactory.getLogger("WifiTransferMain").debug("WIFI_AP_STATE_FAILED");
					main.onApFailed();
				} else {
					int disable_code = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 10 : 0;
					disable_code += 1;
					if (statusCode == disable_code) {
						LoggerFactory.getLogger("WifiTransferMain").debug("WIFI_AP_STATE_DISABLED");
						main.onApDisabled();
					}
				}
			}
		}
	}
}
