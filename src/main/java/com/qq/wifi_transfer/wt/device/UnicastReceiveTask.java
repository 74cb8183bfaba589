package com.qq.wifi_transfer.wt.device;

import java.net.DatagramSocket;

import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * Reads the control point's unicast SSDP socket until it is closed. An M-SEARCH goes to the notify
 * listeners, anything else is taken as a search response.
 */
final class UnicastReceiveTask implements Runnable {

    final SsdpControlPoint controlPoint;
    final DatagramSocket socket;
    final String localAddress;

    UnicastReceiveTask(SsdpControlPoint controlPoint, DatagramSocket socket, String localAddress) {
        this.controlPoint = controlPoint;
        this.socket = socket;
        this.localAddress = localAddress;
    }

    @Override
    public final void run() {
        while (!socket.isClosed()) {
            byte[] buffer = new byte[SSDP.RECV_MESSAGE_BUFSIZE];
            SSDPPacket packet = new SSDPPacket(buffer, buffer.length);
            try {
                socket.receive(packet.getDatagramPacket());
            } catch (Exception e) {
                break;
            }
            // The device answers with a LOCATION built from this address.
            packet.setLocalAddress(localAddress);
            packet.setTimeStamp(System.currentTimeMillis());
            if (packet.isDiscover()) {
                controlPoint.notifyReceived(packet);
            } else {
                controlPoint.searchResponseReceived(packet);
            }
        }
    }
}
