/*
 * Reacts to SSDP notify packets by logging their NT, NTS and USN. When
 * DeviceUtils.findDeviceByUdnPrefix matches the USN to a known device, it queues an
 * UpdateNotifyTask on the long-operation queue to reload that device; packets from unknown devices
 * are ignored.
 */
package com.qq.wifi_transfer.wt.handler;

import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.slf4j.LoggerFactory;

/**
 * 处理UPnP Notify事件的入口
 */
public final class UpdateNotifyHandler
{
	private static UpdateNotifyHandler instance;

	public static UpdateNotifyHandler getInstance()
	{
		if (instance == null)
		{
			instance = new UpdateNotifyHandler();
		}

		return instance;
	}

	private UpdateNotifyHandler()
	{
	}

	public final void handleNotify(SSDPPacket packet)
	{
		LoggerFactory.getLogger("UpdateNotifyHandler").info(
				"NT=" + packet.getNT() + ",NTS=" + packet.getNTS() + ",USN=" + packet.getUSN());

		Device device = DeviceUtils.findDeviceByUdnPrefix(packet.getUSN());
		if (device != null)
		{
			TaskQueue.getLongOperationQueue().execute(new UpdateNotifyTask(this, device, packet));
		}
	}

}
