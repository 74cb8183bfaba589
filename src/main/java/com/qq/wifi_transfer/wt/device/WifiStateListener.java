package com.qq.wifi_transfer.wt.device;

import android.content.Intent;

/**
 * wifi state
 */
public interface WifiStateListener {

	// 网络状态发生改变
	void onApChanged(Intent intent);
	
	// wifi开启
	void onWifiEnabled();
	// wifi关闭
	void onWifiDisabled();
	
}
