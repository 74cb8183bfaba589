/*
 * Turns SSDP announcements and host names into UPnP Device objects by fetching and parsing their
 * description XML. loadDevice fills an existing Device from an SSDP packet, trying the announced
 * location first and then up to ten consecutive ports on the sender's address. createDevice builds
 * a new Device from the location that the local device service reports for a host, loads the
 * service description from app assets and decides whether to register it with DeviceManager. Both
 * entry points are synchronized on the class; clearDevices is not and relies on the concurrent
 * map.
 */
package com.qq.wifi_transfer.wt.device;

import android.content.Context;
import android.util.Log;

import com.qq.wifi_transfer.util.UrlChecker;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds UPnP Device objects from description XML. devices caches, by host, only the devices added
 * to DeviceManager.
 */
public final class DeviceCreator {

    /**
     * Maps a host string to its Device. It is a ConcurrentHashMap, so clearDevices can run without
     * the class lock held by loadDevice and createDevice.
     */
    private static Map<String, Device> devices = new ConcurrentHashMap();

    public static void clearDevices() {
        devices.clear();
    }

    /**
     * A null dev is ignored. Nothing is fetched when buildDescriptionUrl returns null, which
     * happens for a null packet or a URL that cannot be built. The retry loop runs only when a URL
     * was built but its description failed to load.
     */
    public static synchronized void loadDevice(Device dev, SSDPPacket packet) {
        if (dev == null) {
            return;
        }

        URL url = buildDescriptionUrl(dev, packet);
        if (url != null && !loadDescription(dev, url)) { // 加载描述信息
            // 尝试另一个url
            String remoteAddr = packet.getRemoteAddress();
            int port = dev.getHTTPPort();

            // Tries ten ports starting at the device's HTTP port. With port 4004 it requests
            // /description.xml on 4004 through 4013 and stops at the first reply that has a device
            // node. Only malformed-URL and parse errors are caught and skipped; any other
            // exception leaves the method.
            for (int i = 0; i < 10; i++, port++) {
                try {
                    url = new URL("http", remoteAddr, port, "/description.xml");
                    // Hosts containing a colon, such as IPv6 literals, are passed through
                    // UrlChecker.normalizeUrl before the request.
                    if (url.getHost().indexOf(':') != -1) {
                        url = UrlChecker.normalizeUrl(url);
                    }

                    Node root = UPnP.getXMLParser().parse(url); // 解析描述
                    Node node = root == null ? null : root.getNode("device");
                    if (node != null) {
                        dev.setDeviceNode(node);
                        // Same success path as loadDescription: the parsed device node replaces
                        // dev's node, and DeviceManager updates the device.
                        DeviceManager.getInstance().updateDevice(dev);
                        break;
                    }
                } catch (MalformedURLException e) {
                    Logger logger = LoggerFactory.getLogger("DeviceCreater");
                    logger.error("");
                    logger.error(Log.getStackTraceString(e));
                    continue;
                } catch (ParserException e) {
                    Logger logger = LoggerFactory.getLogger("DeviceCreater");
                    logger.error("");
                    logger.error(Log.getStackTraceString(e));
                    continue;
                }
            }
        }
    }

    private static URL buildDescriptionUrl(Device dev, SSDPPacket packet) {
        if (packet == null) {
            return null;
        }

        URL url = null;
        try {
            String location = packet.getLocation();
            if (location == null || location.equals("")) {
                String remoteAddr = packet.getRemoteAddress();
                int port = dev.getHTTPPort();
                url = new URL("http", remoteAddr, port, "/description.xml");
            } else {
                url = new URL(packet.getLocation());
                if (url.getHost().indexOf(':') != -1) {
                    url = UrlChecker.normalizeUrl(url);
                }
            }
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("DeviceCreater");
            logger.error("");
            logger.error(Log.getStackTraceString(e));
        }

        return url;
    }

    /**
     * Returns true only when the XML parsed and had a device node. A missing node or any exception
     * gives false, which makes loadDevice fall back to port probing.
     */
    private static boolean loadDescription(Device dev, URL url) {
        boolean success = false;
        try {
            Node root = UPnP.getXMLParser().parse(url);
            Node node = root == null ? null : root.getNode("device");
            if (node != null) {
                dev.setDeviceNode(node);
                DeviceManager.getInstance().updateDevice(dev);
                success = true;
            }
        } catch (ParserException e) {
            Logger logger = LoggerFactory.getLogger("DeviceCreater");
            logger.error("");
            logger.error(Log.getStackTraceString(e));
            success = false;
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("DeviceCreater");
            logger.error("");
            logger.error(Log.getStackTraceString(e));
            success = false;
        }
        return success;
    }

    /**
     * A cached device is returned before any service check. Otherwise returns null when the local
     * service is stopped or not running, or on URL or parse failure. Only enabled remote devices
     * not yet known are added and cached; other devices are returned uncached and fetched again on
     * the next call.
     */
    public static synchronized Device createDevice(Context ctx, String host) {
        Logger logger = LoggerFactory.getLogger("DeviceCreater");
        String logInfo = "create dev:" + host;
        logger.info(logInfo);

        if (devices.containsKey(host)) {
            return devices.get(host);
        }

        if (UpnpManager.getInstance().isDeviceServiceStopped()) {
            LoggerFactory.getLogger("DeviceCreater").debug("wifi module exited:dev null.");
            return null;
        }

        if (!UpnpManager.getInstance().getDeviceService().isRunning()) {
            LoggerFactory.getLogger("DeviceCreater").debug("wifi module exited:dev not running.");
            return null;
        }

        // The description URL for this host comes from the local device service.
        String locationURL = UpnpManager.getInstance().getDeviceService().getLocationURL(host);
        Device dev = null;

        try {
            URL url = new URL(locationURL);
            if (url.getHost().indexOf(':') != -1) {
                url = UrlChecker.normalizeUrl(url);
            }

            // A description without a device node leaves dev null, so the method returns null and
            // nothing is cached.
            Node root = UPnP.getXMLParser().parse(url); // 解析描述
            Node node = root == null ? null : root.getNode("device");
            Device device = null;
            if (node != null) {
                device = new Device(root, node);
            } else {
                device = null;
            }

            if (device != null) {
                // Only devices exposing the wifi-transfer service get the SCPD from assets. A
                // failure to read or load it is logged, and the device is still processed.
                Service service = device.getService("urn:schemas-upnp-org:service:wifi-transfer:1");
                if (service != null) {
                    // try-with-resources closes the asset stream even when loadSCPD throws.
                    try (InputStream in = ctx.getAssets().open("service_description.xml")) {
                        service.loadSCPD(in);
                    } catch (Exception e) {
                        Logger logger2 = LoggerFactory.getLogger("DeviceCreater");
                        logger2.error("");
                        logger2.error(Log.getStackTraceString(e));
                    }
                }

                // 是否已经添加
                if (DeviceUtils.containsDevice(device)) {
                    dev = device;
                } else {
                    TransferDevice transferDevice = UpnpManager.getInstance().getDeviceService();
                    // When host points at this device, its own description comes back here.
                    // Matched by UDN, it is returned but never added to DeviceManager or cached.
                    if (transferDevice != null && device.getUDN().equals(transferDevice.getUDN())) {
                        dev = device;
                    } else if (device != null) {
                        DeviceStatus status = new DeviceStatus();
                        // The model number is parsed as status text; DeviceConfig.startDiscovery
                        // fills this same field with DeviceStatus.buildStatus on the local device.
                        status.setStatusText(device.getModelNumber());
                        // 状态未启用的设备不加入列表
                        if (!status.isEnabled()) {
                            dev = device;
                        } else {
                            // 添加到设备列表中
                            DeviceManager.getInstance().addDevice(device);
                            // The cache is keyed by the requested host, not by device.getUDN().
                            devices.put(host, device);
                            dev = device;
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            // A bad location URL or unparseable XML is logged as a warning and gives null. Other
            // exceptions are not caught here.
            LoggerFactory.getLogger("DeviceCreater").warn(Log.getStackTraceString(e));
            dev = null;
        } catch (ParserException e) {
            LoggerFactory.getLogger("DeviceCreater").warn(Log.getStackTraceString(e));
            dev = null;
        }

        return dev;
    }
}
