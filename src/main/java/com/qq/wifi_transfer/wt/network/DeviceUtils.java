/*
 * Static helpers that resolve UPnP devices from DeviceManager's device list, show toasts and start
 * file sends. Devices can be found by host, by UDN, by UDN prefix, or by UUID with host as the
 * fallback. Each lookup walks a fresh ArrayList copy of the list and returns the first match or
 * null. getDeviceHost derives a device's host from its wifi-transfer service, and sendFiles hands
 * the work to a FileShareTask on its own thread.
 */
package com.qq.wifi_transfer.wt.network;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.UrlChecker;
import com.qq.wifi_transfer.widget.ToastBuilder;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.http.HTTP;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.slf4j.LoggerFactory;

public final class DeviceUtils {
	/**
	 * Created on the first showToast call and shared by both overloads, so each new message
	 * replaces the text of the same builder.
	 */
	private static ToastBuilder toast;

	/**
	 * 获取设备的Host
	 */
	public static String getDeviceHost(Device dev) {
		if (dev == null) {
			return "";
		}
		// Returns "" without this service. Otherwise the host comes from the first usable of: an
		// absolute control URL, the root device's URLBase, then its location.
		Service service = dev
				.getService("urn:schemas-upnp-org:service:wifi-transfer:1");
		if (service == null) {
			return "";
		}

		String ctrURL = service.getControlURL();
		String devURLBase = service.getRootDevice().getURLBase();
		if (devURLBase != null && devURLBase.length() > 0) {
			try {
				URL base;
				base = new URL(devURLBase);
				String hostAndPort = base.getHost();
				// URL.getHost holds a colon only for an IPv6 literal; such URLs pass through
				// UrlChecker.normalizeUrl before the path is read.
				if (hostAndPort.indexOf(':') != -1) {
					base = UrlChecker.normalizeUrl(base);
				}
				String path = base.getPath();
				int position = path.length();
				if (position > 0 && (1 < position || path.charAt(0) != '/')) {
					ctrURL = path + ctrURL;
				}
			} catch (MalformedURLException e) {
			}

		}
		// A relative result such as "/app//ctl" is dropped to "", so the host is then taken from
		// URLBase.
		if (!HTTP.isAbsoluteURL(ctrURL)) {
			ctrURL = "";
		}

		if (ctrURL == null || ctrURL.length() <= 0) {
			ctrURL = service.getRootDevice().getURLBase();
		}

		// Location is used only when both the control URL and URLBase are null or empty.
		String baseCtrUrl = service.getRootDevice().getLocation();
		if (ctrURL != null && ctrURL.length() > 0) {
			baseCtrUrl = ctrURL;
		}

		return HTTP.getHost(baseCtrUrl);
	}

	public static void showToast(String message) {

		if (DeviceUtils.toast == null) {
			DeviceUtils.toast = new ToastBuilder(WTApplication.getContext());
		}
		DeviceUtils.toast.setText(message);
		DeviceUtils.toast.show();
	}

	public static void showToast(int msgId) {
		if (DeviceUtils.toast == null) {
			DeviceUtils.toast = new ToastBuilder(WTApplication.getContext());
		}
		DeviceUtils.toast.setTextRes(msgId);
		DeviceUtils.toast.show();
	}

	/**
	 * 检查设备列表是否包含设备
	 */
	public static boolean containsDevice(Device targetDev) {
		boolean result = false;

		List<Device> devList = new ArrayList<Device>();
		devList.addAll(DeviceManager.getInstance().getDeviceList());
		Device dev;
		for (int i = 0; i < devList.size(); i++) {
			dev = devList.get(i);
			if (dev == null) {
				continue;
			}

			// Compares UDNs, not object identity, so a different Device object with the same UDN
			// still counts; null entries are skipped.
			if (targetDev.getUDN().equals(dev.getUDN())) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static Device findDeviceByHost(String host) {
		List<Device> devList = new ArrayList<Device>();
		devList.addAll(DeviceManager.getInstance().getDeviceList());
		Device device = null;
		String devHost;
		for (int i = 0; i < devList.size(); i++) {
			device = devList.get(i);
			// A device without a location falls back to its service host below.
			if (device.getLocation() != null && device.getLocation().startsWith("http://")) {
				devHost = device.getLocation();
				if (devHost == null) {
					devHost = "";
				} else {
					devHost = HTTP.getHost(devHost);
				}
			} else {
				devHost = getDeviceHost(device);
			}

			// An empty host is only logged; it still matches when the caller passes "".
			if (devHost.equals("")) {
				LoggerFactory.getLogger("Utils").debug(
						"findDevByHost/devHost equal null.");
			}
			if (devHost.equals(host)) {
				return device;
			}
		}
		return null;
	}

	public static Device findDeviceByUdn(String udn) {
		List<Device> devList = new ArrayList<Device>();
		devList.addAll(DeviceManager.getInstance().getDeviceList());
		Device device;
		for (int i = 0; i < devList.size(); i++) {
			device = devList.get(i);
			// Only the stored UDN is trimmed, so udn must be passed without surrounding spaces.
			String devUdn = device.getUDN().trim();
			if (udn.equals(devUdn)) {
				return device;
			}
		}
		return null;
	}

	public static Device findDeviceByUdnPrefix(String prefixUuid) {
		List<Device> devList = new ArrayList<Device>();
		devList.addAll(DeviceManager.getInstance().getDeviceList());
		Device device;
		for (int i = 0; i < devList.size(); i++) {
			device = devList.get(i);
			String devUdn = device.getUDN();
			// Matches when the device's UDN is a prefix of the argument. For example, "uuid:abc-1"
			// finds a device whose UDN is "uuid:abc".
			if (prefixUuid.startsWith(devUdn)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * 根据host和uuid查找设备
	 */
	public static Device findDeviceByHostAndUuid(String host, String uuid) {
		Device device = null;
		List<Device> devList = new ArrayList<Device>();
		devList.addAll(DeviceManager.getInstance().getDeviceList());

		for (int i = 0; i < devList.size(); i++) {
			device = devList.get(i);
			// The caller passes the uuid without its "uuid:" scheme, so " abc " is compared as
			// "uuid:abc" against each trimmed UDN.
			String valid_uuid = "uuid:" + uuid.trim();
			String devUdn = device.getUDN().trim();
			if (devUdn.equals(valid_uuid)) {
				break;
			}
			// Cleared on every miss, so after the loop device is non-null only when the break was
			// taken.
			device = null;
		}
		if (device == null) {
			device = findDeviceByHost(host);
		}
		return device;
	}

	public static void sendFiles(Device dev, ShareFileInfoList files,
			String host, int port) {
		if (dev != null && files != null) {
			WTApplication.getInstance();
			String uin = "10000";
			// The action post runs on this new thread and the call returns at once; outcomes are
			// reported through MessageCenter.
			Thread invoker = new Thread(new FileShareTask(dev, uin, host, port,
					files), "invokeFileShareReqThread");
			invoker.start();
		} else {
			LoggerFactory.getLogger("Utils").info(
					"sendFiles:dev or files is null.");
		}
	}
}
