/*
 * Runnable queued by UpdateNotifyHandler; when a queue thread runs it, it passes the stored device
 * and SSDP packet to DeviceCreator.loadDevice.
 */
package com.qq.wifi_transfer.wt.handler;

import com.qq.wifi_transfer.wt.device.DeviceCreator;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ssdp.SSDPPacket;

final class UpdateNotifyTask implements Runnable
{
  final UpdateNotifyHandler outer;
  final Device device;
  final SSDPPacket packet;

  UpdateNotifyTask(UpdateNotifyHandler handler, Device device, SSDPPacket packet)
  {
    this.outer = handler;
    this.device = device;
    this.packet = packet;
  }
  public final void run()
  {
    DeviceCreator.loadDevice(this.device, this.packet);
  }
}
