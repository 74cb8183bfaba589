/*
 * Runs the CyberLink control point that watches SSDP traffic for peers offering the wifi-transfer
 * service and feeds what it sees into DeviceManager. The constructor registers this object as
 * every listener, so device add, remove, search-response and NOTIFY callbacks all arrive here.
 * Besides the library's own sockets, start opens a UDP socket on this host's first address and the
 * SSDP port, used to send unicast M-SEARCH and handed to UnicastReceiveTask; stop closes it.
 * Incoming multicast searches may make DeviceCreator build an unknown sender, and unicast searches
 * are passed to the local TransferDevice.
 */
package com.qq.wifi_transfer.wt.device;

import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.proto.JsonProto;
import com.qq.wifi_transfer.wt.handler.UpdateNotifyHandler;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.ssdp.SSDPSearchRequest;
import org.slf4j.LoggerFactory;

public final class SsdpControlPoint extends ControlPoint implements
        DeviceChangeListener, NotifyListener, SearchResponseListener,
        EventListener {

    static {
        // Restricts CyberLink to IPv4 addresses before any instance binds sockets.
        UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
    }

    /**
     * Declared volatile so that getRunning on another thread sees the result of the latest start
     * or stop.
     */
    private volatile boolean running = false;
    /**
     * Null before start, after stop, or when binding failed.
     */
    private DatagramSocket unicastSocket;

    public SsdpControlPoint() {
        // Binds to the addresses NetUtils.resolveHost reports at construction; start resolves them
        // again for its own socket.
        super(8008, 8058, NetUtils.resolveHost());
        addNotifyListener(this);
        addSearchResponseListener(this);
        addEventListener(this);
        addDeviceChangeListener(this);
    }

    public final boolean getRunning() {
        return running;
    }

    @Override
    public final boolean start() {
        InetAddress[] ips = NetUtils.resolveHost();
        running = super.start();
        // The stock notify socket drops unicast M-SEARCH, so unicast SSDP goes through a socket
        // bound to this host's own address (it wins over the *:1900 sockets for unicast).
        if (ips != null) {
            try {
                // Created unbound so that address reuse can be enabled before binding; without
                // reuse, the bind can fail because other sockets already hold the SSDP port.
                unicastSocket = new DatagramSocket(null);
                unicastSocket.setReuseAddress(true);
                unicastSocket.bind(new InetSocketAddress(ips[0], SSDP.PORT));
                new Thread(new UnicastReceiveTask(this, unicastSocket, ips[0].getHostAddress()),
                        "SsdpControlPoint:unicast").start();
            } catch (Exception e) {
                LoggerFactory.getLogger("TransferController").warn(Log.getStackTraceString(e));
            }
        }
        return running;
    }

    @Override
    public final boolean stop() {
        // Closing the socket makes a receive blocked on it in the unicast thread throw. The field
        // is then set to null so the next start opens a fresh socket.
        if (unicastSocket != null) {
            unicastSocket.close();
            unicastSocket = null;
        }
        // running becomes false only when super.stop reports success, and the method returns that
        // success.
        running = !super.stop();
        return !running;
    }

    /**
     * Searches host for root devices, using the control point's own MX value.
     */
    public final void searchUnicast(String host) {
        searchUnicast("upnp:rootdevice", getSearchMx(), host);
    }

    /**
     * Sends M-SEARCH to host:1900 from the unicast socket, so the answer comes back to it.
     */
    public final void searchUnicast(String st, int mx, String host) {
        // Turns the CyberLink request text into a raw datagram so it leaves through unicastSocket
        // and not the library's sockets. With no socket open, send throws NullPointerException,
        // which the catch below logs like any other send error.
        SSDPSearchRequest request = new SSDPSearchRequest(st, mx);
        request.setHost(host, SSDP.PORT);
        byte[] data = request.toString().getBytes();
        try {
            unicastSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), SSDP.PORT));
        } catch (Exception e) {
            LoggerFactory.getLogger("TransferController").warn(Log.getStackTraceString(e));
        }
    }

    /**
     * A byebye packet marks the device offline. Otherwise, only remote devices offering the
     * wifi-transfer service are kept, and the local device, matched by UDN, is ignored. For a
     * device DeviceUtils already knows, the stored Device with the same UDN is replaced by the new
     * description, and addDevice refreshes its DeviceInfo.
     */
    @Override
    public final void deviceAdded(Device dev) {
        if (dev.getSSDPPacket() != null && dev.getSSDPPacket().isByeBye()) {
            DeviceManager.getInstance().markOffline(dev);
        } else {
            TransferDevice local = UpnpManager.getInstance().getDeviceService();
            boolean isLocal = local != null && dev.getUDN().equals(local.getUDN());
            boolean isTransferedDev = dev != null
                    && dev.getService("urn:schemas-upnp-org:service:wifi-transfer:1") != null;
            if (!isLocal && isTransferedDev) {
                if (DeviceUtils.containsDevice(dev)) {
                    List<Device> oldDevices = new ArrayList<>();
                    oldDevices.addAll(DeviceManager.getInstance().getDeviceList());
                    // Walks a copy because removeDevice and addDevice change the live list; the
                    // loop stops at the first UDN match.
                    for (int i = 0; i < oldDevices.size(); i++) {
                        Device oldDi = oldDevices.get(i);
                        if (oldDi != null && dev.getUDN().equals(oldDi.getUDN())) {
                            // 设备信息发生变更，替换为新的设备信息
                            DeviceManager.getInstance().removeDevice(oldDi);
                            DeviceManager.getInstance().addDevice(dev);
                            break;
                        }
                    }
                    LoggerFactory.getLogger("TransferController").info(
                            "replace dev." + dev.getFriendlyName());
                } else {
                    DeviceManager.getInstance().addDevice(dev);
                }
            }
        }
    }

    @Override
    public final void deviceRemoved(Device dev) {
        DeviceManager.getInstance().markOffline(dev);
        LoggerFactory.getLogger("TransferController")
                .info("offline dev." + dev.getFriendlyName());
    }

    /**
     * Only refreshes a device already in the device list at the responder's address. Responses
     * from this phone's own Wi-Fi address, or carrying the local device's UDN, are skipped. The
     * cloud node lookup only changes the log text.
     */
    @Override
    public final void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
        JsonProto.DisGetListRspMessage.NodeListInfo info = UpnpManager.getInstance()
                .getCloudDiscoverManager().findNodeByIp(ssdpPacket.getRemoteAddress());
        if (info != null) {
            LoggerFactory.getLogger("TransferController")
                    .debug("SearchResponse From:" + info.getLocal_name());
        } else {
            LoggerFactory.getLogger("TransferController")
                    .debug("SearchResponse From:" + ssdpPacket.getRemoteAddress());
        }

        /*
         * 如果是自己的消息，则不处理
         */
        if (NetUtils.getWifiIpAddress(WTApplication.getInstance()).equals(
                ssdpPacket.getRemoteAddress())) {
            LoggerFactory.getLogger("TransferController").debug(
                        "deviceSearchResponse from local.");
            return;
        }

        Device dev = DeviceUtils.findDeviceByHost(ssdpPacket.getRemoteAddress());
        if (dev == null) {
            LoggerFactory.getLogger("TransferController").debug(
                    "cant find device in local list.");
            return;
        }

        TransferDevice local = UpnpManager.getInstance().getDeviceService();
        boolean isLocal = local != null && dev.getUDN().equals(local.getUDN());
        if (!isLocal) {
            DeviceManager.getInstance().updateDevice(dev);
            LoggerFactory.getLogger("TransferController").debug(
                    "update " + dev.getFriendlyName() + " by Uincast M-SEARCH.");
        }
    }

    /**
     * Service events are not used.
     */
    @Override
    public final void eventNotifyReceived(String uuid, long seq, String varName, String value) {
    }

    /**
     * Searches back only when no known device has the sender's address, so known peers are not
     * searched again.
     */
    private void searchUnknownDevice(SSDPPacket ssdpPacket) {
        String deviceIp = ssdpPacket.getRemoteAddress();
        Device dev = DeviceUtils.findDeviceByHost(deviceIp);
        if (dev == null) {
            searchUnicast(deviceIp);
        }
    }

    /**
     * Handles alive and byebye only for the qcloud device type, finding the device from the
     * packet's USN through DeviceUtils.findDeviceByUdnPrefix; any other NT value is ignored.
     */
    private static void handleNtNotify(SSDPPacket ssdpPacket, final String nt) {
        if (nt.equals("urn:schemas-upnp-org:device:qcloud:1")) {
            if (ssdpPacket.isByeBye()) {
                LoggerFactory.getLogger("TransferController").debug("ssdp:byebye");
                Device dev = DeviceUtils.findDeviceByUdnPrefix(ssdpPacket.getUSN());
                if (dev != null) {
                    DeviceManager.getInstance().markOffline(dev);
                }
            } else if (ssdpPacket.isAlive()) {
                LoggerFactory.getLogger("TransferController").debug("ssdp:alive");
                Device dev = DeviceUtils.findDeviceByUdnPrefix(ssdpPacket.getUSN());
                if (dev != null) {
                    DeviceManager.getInstance().updateDevice(dev);
                }
            }
        }
    }

    /**
     * An M-SEARCH without a HOST header is ignored. A multicast search sent to the SSDP group from
     * an unknown host makes DeviceCreator build a device for it. Any other HOST value counts as
     * unicast: the local device answers it and a search goes back to an unknown sender. NOTIFYs
     * missing NT or NTS are dropped.
     */
    @Override
    public final void deviceNotifyReceived(SSDPPacket ssdpPacket) {
        if (ssdpPacket.isDiscover()) {
            LoggerFactory.getLogger("TransferController").debug("ssdp:discovery");

            DeviceConfig.getInstance();
            // Compared with the HOST header to tell multicast searches from unicast ones.
            String myaddr = SSDP.ADDRESS + ":" + SSDP.PORT;
            String localIp = NetUtils.getWifiIpAddress(WTApplication.getInstance());
            if (ssdpPacket.getHost() != null) {
                if (localIp.equals(ssdpPacket.getRemoteAddress())) {
                    /*
                     * 广播过来的本机消息不处理
                     */
                    LoggerFactory.getLogger("TransferController").debug(
                            "discovery from local.");
                } else if (ssdpPacket.getHost().equals(myaddr)) {
                    LoggerFactory.getLogger("TransferController")
                            .debug("ssdp:discovery/multi:" + ssdpPacket.getRemoteAddress());
                    if (DeviceUtils.findDeviceByHost(ssdpPacket.getRemoteAddress()) == null) {
                        DeviceCreator.createDevice(WTApplication.getInstance(),
                                ssdpPacket.getRemoteAddress());
                    }
                } else {
                    LoggerFactory.getLogger("TransferController")
                            .debug("ssdp:discovery/unicast:" + ssdpPacket.getRemoteAddress());

                    // The device service is null before it starts and once it is stopped.
                    TransferDevice local = UpnpManager.getInstance().getDeviceService();
                    if (local != null) {
                        local.deviceSearchReceived(ssdpPacket);
                    }

                    searchUnknownDevice(ssdpPacket);
                }
            }

        } else {
            String nt = ssdpPacket.getNT();
            String nts = ssdpPacket.getNTS();

            if (nt == null || nts == null) {
                return;
            }

            if (nt.equals("urn:schemas-upnp-org:device:qcloud:1") && nts.equals("ssdp:update")) {
                LoggerFactory.getLogger("TransferController").debug("ssdp:update");
                // Skipped when the sender is one of this host's own IPv4 addresses, so the local
                // device's own ssdp:update is not handled.
                if (!NetUtils.getLocalIpv4Addresses().contains(ssdpPacket.getRemoteAddress())) {
                    UpdateNotifyHandler.getInstance().handleNotify(ssdpPacket);
                }
            }
            // Runs for every NOTIFY that has NT and NTS, including an update already handled
            // above.
            handleNtNotify(ssdpPacket, nt);
        }

    }

}
