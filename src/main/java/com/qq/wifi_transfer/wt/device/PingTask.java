/*
 * PingSearcher queues one of these Runnables for each address that answered a probe. On a worker
 * thread it asks DeviceCreator to build a device for that address, and logs only when one is
 * returned.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.WTApplication;

import org.slf4j.LoggerFactory;

final class PingTask implements Runnable {

	final String address;
	final PingSearcher outer;
	
	PingTask(PingSearcher outer, String address) {
		this.outer = outer;
		this.address = address;
	}
	
	@Override
	public final void run() {
		if (DeviceCreator.createDevice(WTApplication.getInstance(), this.address) != null) {
			LoggerFactory.getLogger("PingSearcher").info("ping:create dev:" + this.address);
		}
	}
}
