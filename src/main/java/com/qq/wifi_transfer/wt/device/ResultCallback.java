package com.qq.wifi_transfer.wt.device;

/**
 * callback
 */
public interface ResultCallback {

	/**
	 * 完成 status
	 */
	void onResult(boolean status);
	
}
