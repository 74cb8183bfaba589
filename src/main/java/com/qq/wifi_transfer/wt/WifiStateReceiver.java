/*
 * Reacts to Wi-Fi state broadcasts for WifiTransferMain. It reads the current state from
 * WifiManager, ignores transitional states, and then chooses among showing a loading dialog,
 * scheduling an EVENT_WIFI_STATE_CHANGED message after 0, 3 or 6 seconds, and reporting a
 * connection to the app's hotspot. It reads the activity's wifiOpening and startingAp flags and
 * uses its handler, loading dialog and deviceList view directly. The activity is held weakly, and
 * broadcasts that arrive after it is gone or finishing are dropped.
 */
package com.qq.wifi_transfer.wt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.wt.network.WifiConnector;

import java.lang.ref.WeakReference;

import org.slf4j.LoggerFactory;

/**
 * 接收WIFI状态变化
 */
final class WifiStateReceiver extends BroadcastReceiver {
	private WeakReference<WifiTransferMain> mainRef;

	public WifiStateReceiver(WifiTransferMain main) {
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
		// The state comes from WifiManager rather than the intent, so the branch follows the state
		// at the moment the broadcast is handled.
		final int state = WTApplication.getInstance().getWifiManager()
				.getWifiState();
		LoggerFactory.getLogger("WifiTransferMain").info("WIFI status change :" + state + "mEnableWifi:"
				+ main.wifiOpening + "mStartingAp:"
				+ main.startingAp);
		// Only the ENABLED and DISABLED states pass; ENABLING, DISABLING and UNKNOWN return here.
		if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_DISABLED) {
			LoggerFactory.getLogger("WifiTransferMain").warn("state is not right, state:" + state);
			return;
		}

		// DISABLED while Wi-Fi is being opened or the hotspot is being started is treated as a
		// wrong state and only logged.
		if (!((main.wifiOpening || main.startingAp) && state == WifiManager.WIFI_STATE_DISABLED)) {
			// This branch covers the Wi-Fi the activity asked for coming up. The loading dialog
			// shows the opening tip, and DismissLoadingTask runs 12000 ms later. The hotspot SSID
			// check below is skipped on this path.
			if (main.wifiOpening && state == WifiManager.WIFI_STATE_ENABLED) {
				main.onWifiEnabled();
				// 显示等待提示框
				main.loadingDialog.setMessage(main.openingWifiTip);
				main.loadingDialog.show();
				long delayMillis = 12000;
				main.deviceList.postDelayed(new DismissLoadingTask(this, main),
						delayMillis);
			} else {
				// Enabled but not yet connected waits 6000 ms, and enabled and connected waits
				// 3000 ms. Disabled sends the event at once and closes the loading dialog.
				if (state == WifiManager.WIFI_STATE_ENABLED
						&& NetworkUtils.isWifiConnected(context) == false) {
					main.handler
							.sendEmptyMessageDelayed(WifiTransferMain.EVENT_WIFI_STATE_CHANGED, 6000);
					LoggerFactory.getLogger("WifiTransferMain").debug("send state change delay 6000");
					main.deviceList.postDelayed(new HideLoadingIfIdleTask(this,
							main), 6000);
				} else if (state == WifiManager.WIFI_STATE_DISABLED) {
					LoggerFactory.getLogger("WifiTransferMain").debug("send state change");
					main.handler.sendEmptyMessage(WifiTransferMain.EVENT_WIFI_STATE_CHANGED);
					main.dismissLoading();
				} else {
					main.handler
							.sendEmptyMessageDelayed(WifiTransferMain.EVENT_WIFI_STATE_CHANGED, 3000);
					LoggerFactory.getLogger("WifiTransferMain").debug("send state change delay 3000");
					main.deviceList.postDelayed(new RefreshOnStateTask(this, state,
							main), 3000);
				}

				// The hotspot check runs after whichever of the three scheduling branches was
				// taken.
				WifiInfo info1 = WTApplication.getInstance().getWifiManager()
						.getConnectionInfo();// 获取当前连接的wifi信息
				// 获取SSID，没有连接时为空字符串
				String SSID = "";
				if (null != info1 && null != info1.getSSID()) {
					// Android puts the SSID in double quotes; they are stripped for the prefix check.
					SSID = info1.getSSID().replace("\"", "");
				}
				// 是否已连接到本应用的wifi热点
				if (SSID.startsWith(WifiConnector.getHotspotPrefix())
						&& NetworkUtils.isWifiConnected(context)) {
					LoggerFactory.getLogger("WifiTransferMain").debug("had connected with weiyun ap");
					main.onHotspotConnected();
				}
			}
		} else {
			LoggerFactory.getLogger("WifiTransferMain").warn("state is not right, state:" + state);
		}
	}

}
