/*
 * Reads the device's network identity: the IPv4 addresses of all interfaces, the Wi-Fi MAC, BSSID
 * and IP, hotspot state and SSID, and whether a fixed UDP port can be bound. Wi-Fi values come
 * from the WifiManager held by WTApplication, and hotspot values are reached by reflection on
 * WifiManager and WifiConfiguration members. An integer IP passes through toNetworkOrder and then
 * formatIpv4 to become dotted text. Failures are logged and turned into empty strings, null, false
 * or a partial list rather than thrown.
 */
package com.qq.wifi_transfer.wt.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.NetworkUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * A network utility class to retrieve current device's network informations, e.g. IP address of
 * current device's Wi-Fi interface.
 */
public final class NetUtils {

    /**
     * Get all local ipv4 addresses.
     */
    public static List<String> getLocalIpv4Addresses() {
        List<String> result = new ArrayList<String>();
        try {
            // Loopback and IPv6 addresses are left out; an exception partway through returns the
            // addresses already collected.
            Enumeration<NetworkInterface> enumIf = NetworkInterface.getNetworkInterfaces();
            while (enumIf.hasMoreElements()) {
                NetworkInterface ni = enumIf.nextElement();
                Enumeration<InetAddress> enumIps = ni.getInetAddresses();
                while (enumIps.hasMoreElements()) {
                    InetAddress addr = enumIps.nextElement();
                    if (addr != null && (addr instanceof Inet4Address) && !addr.isLoopbackAddress()) {
                        result.add(addr.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("NetUtils").warn(Log.getStackTraceString(e));
        }

        return result;
    }

    /**
     * Retrieve MAC address of current device's Wi-Fi interface.
     */
    public static String getWifiMacAddress(WTApplication application) {
        WifiInfo wifiInfo = application.getWifiManager().getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            // Lower-cased with colons turned into dashes, so "AA:BB:CC:00:11:22" becomes
            // "aa-bb-cc-00-11-22"; an empty string means no connection info or MAC was available.
            return wifiInfo.getMacAddress().toLowerCase().replaceAll(":", "-");
        } else {
            LoggerFactory.getLogger("NetUtils").error("get wifi info failed!");
            return "";
        }
    }

    /**
     * Retrieve BSSID of current device's Wi-Fi interface and describes an access point.
     */
    public static String getWifiBssid(WTApplication application) {
        WifiInfo wifiInfo = application.getWifiManager().getConnectionInfo();

        // Same format as the MAC address; "" when there is no connection info or no BSSID.
        if (wifiInfo == null || wifiInfo.getBSSID() == null) {
            return "";
        } else {
            return wifiInfo.getBSSID().toLowerCase().replaceAll(":", "-");
        }
    }

    /**
     * Returns the int's four bytes as an unsigned 32-bit value with the first octet in the top
     * byte. Parsing the hex string into a long avoids sign extension of negative ints; on
     * little-endian hardware 0x0501A8C0 gives 0xC0A80105 in the low 32 bits.
     */
    public static long toNetworkOrder(int value) {
        long value2 = 0;
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            long value1 = Long.parseLong(Integer.toHexString(value), 16);
            // value1 << 24 is not masked, so bits above bit 31 can stay set; formatIpv4 reads only
            // the low four bytes, so they do not reach the text.
            value2 = value1 << 24 | (value1 & 0xFF00) << 8 | (value1 & 0xFF0000) >> 8 | value1 >> 24;
        } else {
            value2 = Long.parseLong(Integer.toHexString(value), 16);
        }
        return value2;
    }

    public static String formatIpv4(long value) {
        StringBuffer ipAddr = new StringBuffer();
        ipAddr.insert(0, (value & 0xFF)).insert(0, '.');
        value >>>= 8;
        ipAddr.insert(0, (value & 0xFF)).insert(0, '.');
        value >>>= 8;
        ipAddr.insert(0, (value & 0xFF)).insert(0, '.');
        value >>>= 8;
        ipAddr.insert(0, (value & 0xFF));
        return ipAddr.toString();
    }

    /**
     * Retrieve IP of current device's Wi-Fi interface.
     */
    public static String getWifiIpAddress(WTApplication application) {
        WifiManager wm = application.getWifiManager();
        WifiInfo wifiinfo = wm.getConnectionInfo();

        List<WifiConfiguration> configList = wm.getConfiguredNetworks();
        if (wifiinfo != null) {
            int ipAddr = wifiinfo.getIpAddress();
            // A zero IP in the connection info falls back to the address in the DHCP info.
            if (ipAddr == 0) {
                ipAddr = wm.getDhcpInfo().ipAddress;
            }
            return formatIpv4(NetUtils.toNetworkOrder(ipAddr));
        } else {
            return "";
        }
    }

    public static boolean isHotspotEnabled(WTApplication application) {
        try {
            WifiManager wifiManager = application.getWifiManager();
            // isWifiApEnabled is looked up by reflection; any lookup or invocation error leaves
            // the result false.
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            if (method != null) {
                Object obj = method.invoke(wifiManager);
                if (obj != null) {
                    return Boolean.parseBoolean(obj.toString());
                }
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("NetUtils").warn(Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Query hotspot SSID.
     */
    public static String getHotspotSsid(WTApplication application) {
        try {
            WifiManager wifiManager = application.getWifiManager();
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            if (method == null) {
                return null;
            }
            // Null means the hotspot configuration or its SSID could not be read, including after
            // any reflection error.
            Object configObj = method.invoke(wifiManager);
            if (configObj == null) {
                return null;
            }
            WifiConfiguration config = (WifiConfiguration)configObj;
            if (config.SSID != null) {
                return config.SSID;
            }

            // try to query WifiApProfile
            Field fieldWifiApProfile = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            if (fieldWifiApProfile == null) {
                return null;
            }
            fieldWifiApProfile.setAccessible(true);
            Object wifiApProfile = fieldWifiApProfile.get(config);
            fieldWifiApProfile.setAccessible(false);
            if (wifiApProfile == null) {
                return null;
            }
            Field fieldSsid = wifiApProfile.getClass().getDeclaredField("SSID");
            fieldSsid.setAccessible(true);
            Object ssidObj = fieldSsid.get(wifiApProfile);
            if (ssidObj == null) {
                return null;
            }
            fieldSsid.setAccessible(false);
            return (String)ssidObj;
        } catch (Exception e) {
            LoggerFactory.getLogger("NetUtils").warn(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Resolve the current device's IP address.
     * 
     * @return InetAddress array, or null if it cannot be resolved
     */
    public static InetAddress[] resolveHost() {
        InetAddress addrs[] = null;
        try {
            // The address text comes from NetworkUtils.getIpAddress; on success the array holds
            // exactly one element, otherwise the method returns null.
            InetAddress[] resolved = new InetAddress[1];
            resolved[0] = InetAddress.getByName(NetworkUtils.getIpAddress());
            if (resolved[0] != null) {
                addrs = resolved;
            }
        } catch (Exception exp) {
            LoggerFactory.getLogger("NetUtils").warn(Log.getStackTraceString(exp));
        }
        return addrs;
    }

    public static String getCurrentSsid(Context context) {
        // An active hotspot counts as connected even when there is no Wi-Fi client link.
        boolean isWifiConnected = NetworkUtils.isWifiConnected(context)
                || isHotspotEnabled(WTApplication.getInstance());
        if (!isWifiConnected) {
            return "";
        }

        if (isHotspotEnabled(WTApplication.getInstance())) {
            String ap = getHotspotSsid(WTApplication.getInstance());
            // If the SSID cannot be read from the hotspot configuration, WifiConnector.getApName
            // supplies it.
            if (ap == null) {
                ap = WifiConnector.getApName(context);
            }
            return ap;
        } else {
            WifiInfo connectionInfo = WTApplication.getInstance().getWifiManager()
                    .getConnectionInfo();
            String ssid = "";
            // As a Wi-Fi client the SSID comes straight from the connection info; "" when none is
            // reported.
            if (connectionInfo != null && connectionInfo.getSSID() != null) {
                ssid = connectionInfo.getSSID();
            }
            return ssid;
        }
    }

    // Returns true when UDP port 37493 cannot be bound on the local host
    public static boolean isPortInUse() {
        DatagramSocket socket = null;
        try {
            // Binds to the address from getLocalHost; an UnknownHostException there is an
            // IOException and also reports the port as in use.
            socket = new DatagramSocket(37493, InetAddress.getLocalHost());
        } catch (SocketException e) {
            LoggerFactory.getLogger("NetUtils").error("");
            LoggerFactory.getLogger("NetUtils").error(Log.getStackTraceString(e));
            return true;
        } catch (IOException e) {
            LoggerFactory.getLogger("NetUtils").error("");
            LoggerFactory.getLogger("NetUtils").error(Log.getStackTraceString(e));
            return true;
        } finally {
            // The probe socket is closed in every case, so a port found free is released again
            // before false is returned.
            if (socket != null)
                socket.close();
        }
        return false;
    }
}
