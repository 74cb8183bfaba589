/*
 * Callback through which RemoveClickListener reports the UDN of the device to remove from history.
 */
package com.qq.wifi_transfer.wt.adapter;

public interface DeviceRemoveListener {
	/**
	 * 从历史纪录中删除设备
	 */
    void onRemoveDevice(String dUdn);
}
