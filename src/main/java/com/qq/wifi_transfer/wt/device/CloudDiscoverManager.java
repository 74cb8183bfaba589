/*
 * Keeps a list of peer nodes reported by a cloud discovery service and keeps the matching device
 * records in step with it. Each reply goes through onNodesReceived in this order: the device's own
 * entry is dropped by Wi-Fi MAC, stored nodes are refreshed or their devices marked offline,
 * unseen nodes with a usable IP are added, the handler is notified, and nodes that can be searched
 * get a unicast UPnP M-SEARCH. start schedules two repeating tasks on one shared Timer guarded by
 * timerLock, with periods in seconds read from the "pref_cloud" preferences, and stop cancels both
 * and the timer. Nodes are matched by MAC, and device records are found by a udn built from that
 * MAC.
 */
package com.qq.wifi_transfer.wt.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.proto.JsonProto;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cybergarage.upnp.Device;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CloudDiscoverManager {
	/**
	 * The live list of remote nodes. getNodes hands out this same list, and a refreshed entry is
	 * removed and re-added at the end, so order follows refresh time, not reply order.
	 */
	private List<JsonProto.DisGetListRspMessage.NodeListInfo> nodes = new ArrayList();
	private Handler handler;
	private Timer timer = null;
	/**
	 * Guards timer, echoTask and getListTask, which start, startEchoTimer and stop all create or
	 * clear.
	 */
	private Object timerLock = new Object();
	private TimerTask echoTask = null;
	private TimerTask getListTask = null;
	/**
	 * Set by getNodeList and cleared by resetFetching, start and stop; while set, getNodeList
	 * queues nothing.
	 */
	private volatile boolean fetching = false;
	private SharedPreferences prefs = WTApplication.getContext().getSharedPreferences("pref_cloud", Context.MODE_PRIVATE);

	public final void setHandler(Handler h) {
		this.handler = h;
	}

	public final List<JsonProto.DisGetListRspMessage.NodeListInfo> getNodes() {
		return this.nodes;
	}

	public final void onNodesReceived(List<JsonProto.DisGetListRspMessage.NodeListInfo> nodeList) {
		// A reply without node_list counts as an empty list.
		if (nodeList == null) {
			nodeList = new ArrayList();
		}
		for (int i = 0; i < nodeList.size(); i++) {
			JsonProto.DisGetListRspMessage.NodeListInfo node = nodeList.get(i);
			if (node != null) {
				LoggerFactory.getLogger("CloudDiscoverManager").debug("cloud dev:Name:" + node.getLocal_name() + "，" + node.getLocal_ip());
			}
		}
		// The filtered list has no null entries and no null MACs, which the later steps rely on.
		List<JsonProto.DisGetListRspMessage.NodeListInfo> remoteNodes = filterLocalNodes(nodeList);
		updateKnownNodes(remoteNodes);
		addNewNodes(remoteNodes);
		if (handler != null) {
			// Sends message 3; clearNodes sends the same code after emptying the list.
			handler.sendEmptyMessage(3);
		}
		// Runs on the caller's thread and sleeps one second after each node it searches, so a
		// reply with five searchable nodes blocks for about five seconds.
		searchNodes();
	}

	/**
	 * A node is added only with a MAC and a valid IP, and only if no stored node has the same MAC.
	 * A fresh copy of nodes is taken for each candidate, so if a reply has two entries with MAC m,
	 * the first is added and the second finds it and is skipped.
	 */
	private void addNewNodes(List<JsonProto.DisGetListRspMessage.NodeListInfo> nodeList) {
		for (int i = 0; i < nodeList.size(); i++) {
			JsonProto.DisGetListRspMessage.NodeListInfo node = nodeList.get(i);
			boolean validIp = false;
			if (node != null && node.getLocal_mac() != null) {
				validIp = isValidIp(node.getLocal_ip());
				if (validIp) {
					String mac = node.getLocal_mac();
					JsonProto.DisGetListRspMessage.NodeListInfo existing = null;
					if (mac != null) {
						List<JsonProto.DisGetListRspMessage.NodeListInfo> nodesCopy = new ArrayList();
						nodesCopy.addAll(this.nodes);
						int j = 0;
						while (true) {
							if (j >= nodesCopy.size()) {
								break;
							} else {
								JsonProto.DisGetListRspMessage.NodeListInfo candidate = nodesCopy.get(j);
								if (candidate != null && candidate.getLocal_mac() != null && candidate.getLocal_mac().equals(mac)) {
									existing = candidate;
									break;
								}
								j++;
							}
						}
					}
					else {
						LoggerFactory.getLogger("CloudDiscoverManager").warn("mac=null");
					}
					if (existing == null) {
						this.nodes.add(node);
						updateDevice(node);
					}
				}
			}
		}
	}

	public final boolean isValidIp(String ip) {
		return !(ip == null || ip.equals("")) && !ip.equals("0.0.0.0");
	}

	/**
	 * Walks a snapshot because the loop removes and adds entries in nodes. A stored node that is
	 * missing from the reply stays in the list, and only its device is changed.
	 */
	private void updateKnownNodes(List<JsonProto.DisGetListRspMessage.NodeListInfo> nodeList) {
		List<JsonProto.DisGetListRspMessage.NodeListInfo> snapshot = new ArrayList<JsonProto.DisGetListRspMessage.NodeListInfo>();
		snapshot.addAll(this.nodes);
		for (int i = 0; i < snapshot.size(); i++) {
			JsonProto.DisGetListRspMessage.NodeListInfo node = snapshot.get(i);
			if (node != null && node.getLocal_mac() != null) {
				String local_ip = node.getLocal_ip();
				boolean hasIp = false;
				if (local_ip != null && !local_ip.equals("")) {
					hasIp = true;
				}

				if (hasIp && !local_ip.equals("0.0.0.0")) {
					JsonProto.DisGetListRspMessage.NodeListInfo nodeByMac = findByMac(nodeList, node);
					if (nodeByMac == null) {
						// Known node missing from the new list: mark its device offline.
						String udn = "uuid:" + UuidHelper.toUuid(node.getLocal_mac());
						DeviceInfo deviceInfo = DeviceManager.getInstance().findByUdn(udn);
						if (deviceInfo != null) {
							deviceInfo.setOnline(false);
							// A favorite device is skipped by searchNodes, so a vanished node is
							// not searched again until updateDevice clears the flag when the node
							// returns.
							deviceInfo.setFavorite(true);
							LoggerFactory.getLogger("CloudDiscoverManager").info("cloud dev offline: "
									+ deviceInfo.getName());
						}
						continue;
					}
					// Remove then add moves the refreshed entry to the end of the list.
					this.nodes.remove(node);
					this.nodes.add(nodeByMac);
					updateDevice(nodeByMac);
					LoggerFactory.getLogger("CloudDiscoverManager").info("cloud dev update: "
							+ nodeByMac.getLocal_name());
					continue;
				} 
			}
			LoggerFactory.getLogger("CloudDiscoverManager").info("cni==null or ip，mac is not right");
		}
	}

	/**
	 * Builds the udn the same way as updateKnownNodes and searchNodes. The DeviceInfo record and
	 * the UPnP Device are each updated only if found; either one may be absent.
	 */
	private static void updateDevice(JsonProto.DisGetListRspMessage.NodeListInfo node) {
		String udn = "uuid:" + UuidHelper.toUuid(node.getLocal_mac());
		DeviceInfo deviceInfo = DeviceManager.getInstance().findByUdn(udn);
		if (deviceInfo != null) {
			deviceInfo.setName(node.getLocal_name());
			deviceInfo.setAddress(node.getLocal_ip());
			deviceInfo.setFavorite(false);
		}
		Device device = DeviceUtils.findDeviceByUdn(udn);
		if (device != null) {
			device.setFriendlyName(node.getLocal_name());
		}
		LoggerFactory.getLogger("CloudDiscoverManager").info("update device " + node.getLocal_name());
	}

	/**
	 * Returns the first list entry whose MAC equals the node's, or null when the node or its MAC
	 * is null or nothing matches.
	 */
	private static JsonProto.DisGetListRspMessage.NodeListInfo findByMac(List<JsonProto.DisGetListRspMessage.NodeListInfo> nodeList,
			JsonProto.DisGetListRspMessage.NodeListInfo node) {
		if (node != null && node.getLocal_mac() != null) {
			for (int i = 0; i < nodeList.size(); i++) {
				JsonProto.DisGetListRspMessage.NodeListInfo candidate = nodeList.get(i);
				if (candidate != null && candidate.getLocal_mac() != null
						&& candidate.getLocal_mac().equals(node.getLocal_mac())) {
					return candidate;
				}
			}
			return null;
		}
		return null;
	}

	// Drops this device's own entry from the cloud list.
	private static List<JsonProto.DisGetListRspMessage.NodeListInfo> filterLocalNodes(List<JsonProto.DisGetListRspMessage.NodeListInfo> nis) {
		List<JsonProto.DisGetListRspMessage.NodeListInfo> result = new ArrayList<JsonProto.DisGetListRspMessage.NodeListInfo>();
		String localMac = NetUtils.getWifiMacAddress(WTApplication.getInstance());
		// Entries with a null MAC are dropped too. MACs are compared by exact string equality, so
		// a different case or separator would keep the device's own entry.
		for (int i = 0; i < nis.size(); i++) {
			JsonProto.DisGetListRspMessage.NodeListInfo nodeListInfo = nis.get(i);
			if (nodeListInfo != null) {
				if (nodeListInfo.getLocal_mac() != null) {
					if (nodeListInfo.getLocal_mac().equals(localMac)) {
						LoggerFactory.getLogger("CloudDiscoverManager").info("local dev:Name:" + nodeListInfo.getLocal_name());
					} else {
						result.add(nodeListInfo);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first node whose local_ip equals ip. Returns null for a null ip and skips entries
	 * without a MAC. A refreshed entry may come without an IP; it matches nothing.
	 */
	public final JsonProto.DisGetListRspMessage.NodeListInfo findNodeByIp(String ip) {
		if (ip != null) {
			List<JsonProto.DisGetListRspMessage.NodeListInfo> nis = new ArrayList();
			// Searches a copy of nodes, so the loop does not see entries added or removed during
			// the search.
			nis.addAll(this.nodes);
			for (int i = 0; i < nis.size(); i++) {
				JsonProto.DisGetListRspMessage.NodeListInfo node = nis.get(i);
				if (node != null) {
					if (node.getLocal_mac() != null) {
						if (ip.equals(node.getLocal_ip())) {
							return node;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only the node list is emptied; device records, timers and the fetching flag are left as they
	 * are.
	 */
	public final void clearNodes() {
		nodes.clear();
		if (handler != null) {
			handler.sendEmptyMessage(3);
		}
	}

	// Sends a unicast M-SEARCH to every visible node whose device is not yet known.
	private void searchNodes() {
		// Iterates the live nodes list by index.
		for (int i = 0; i < nodes.size(); i++) {
			JsonProto.DisGetListRspMessage.NodeListInfo node = nodes.get(i);
			// A node is visible when getInvisible() is 0.
			if (node != null && node.getLocal_ip() != null && node.getInvisible() == 0) {
				try {
					String udn = "uuid:" + UuidHelper.toUuid(node.getLocal_mac());
					DeviceInfo deviceInfo = DeviceManager.getInstance().findByUdn(udn);
					// Known devices that are not favorites are searched again; devices marked
					// favorite in updateKnownNodes when their node vanished are skipped.
					if (deviceInfo == null || !deviceInfo.isFavorite()) {
						if (node.getLocal_ip() == null) {
							LoggerFactory.getLogger("CloudDiscoverManager").info("cloud dev:"
									+ node.getLocal_name() + " ' ip null.");
						} else {
							UpnpManager.getInstance().getControlPointService().searchUnicast("upnp:rootdevice",
									2, node.getLocal_ip());
							LoggerFactory.getLogger("CloudDiscoverManager").info("search:"
									+ node.getLocal_name() + ":"
									+ node.getLocal_ip() + " by Unicast M-SEARCH.");
							try {
								// A one-second pause after each search spaces the requests out.
								Thread.sleep(1000L);
							} catch (Exception e) {
								Logger logger = LoggerFactory.getLogger("CloudDiscoverManager");
								logger.error("");
								logger.error(Log.getStackTraceString(e));
							}
						}
					}
				} catch (Exception ee) {
					Logger logger = LoggerFactory.getLogger("CloudDiscoverManager");
					logger.error("");
					logger.error(Log.getStackTraceString(ee));
				}
			}
		}
	}

	/**
	 * Queues the upload on the short operation queue and returns at once.
	 */
	public final void echoDevices() {
		TaskQueue.getShortOperationQueue().execute(new UploadNodeTask(this));
	}

	public final void resetFetching() {
		this.fetching = false;
	}

	/**
	 * Only one list request is outstanding at a time. If resetFetching is never called after a
	 * request, later calls only log, until start or stop clears the flag.
	 */
	public final void getNodeList() {
		LoggerFactory.getLogger("CloudDiscoverManager").debug("getNodeList");
		if (this.fetching) {
			LoggerFactory.getLogger("CloudDiscoverManager").info("getNodeList:ing");
			return;
		}
		this.fetching = true;
		TaskQueue.getShortOperationQueue().execute(new GetNodeListTask(this));
	}

	/**
	 * Stored in seconds. It takes effect only when the echo task is next created, since the
	 * interval is read only at scheduling time.
	 */
	public final void setEchoInterval(long seconds) {
		this.prefs.edit().putLong("ECHO_INTERVAL", seconds).commit();
	}

	public final void setGetListInterval(long seconds) {
		this.prefs.edit().putLong("KEY_GET_LIST_INTERVAL", seconds).commit();
	}

	/**
	 * A second start adds no second task because getListTask is then non-null. The list task runs
	 * at once and then every interval; the default 600 s becomes 600000 ms.
	 */
	public final void start() {
		this.fetching = false;
		TaskQueue.getShortOperationQueue().execute(new CloudStartTask(this));
		DeviceConfig.getInstance();
		startEchoTimer();
		synchronized (this.timerLock) {
			if (this.timer == null) {
				this.timer = new Timer("Cloud:EchoAndGetListTimer");
			}
			if (this.getListTask == null) {
				this.getListTask = new ReportTimerTask(this);
				try {
					this.timer.schedule(this.getListTask, 0L,
							prefs.getLong("KEY_GET_LIST_INTERVAL", 600L) * 1000L);
				} catch (IllegalStateException e) {
					LoggerFactory.getLogger("CloudDiscoverManager").warn(Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * The echo task runs at once and then every interval; the default 60 s becomes 60000 ms.
	 */
	public final void startEchoTimer() {
		synchronized (this.timerLock) {
			if (this.timer == null) {
				this.timer = new Timer("Cloud:EchoAndGetListTimer");
			}
			if (this.echoTask == null) {
				this.echoTask = new NodeCheckTimerTask(this);
				try {
					this.timer.schedule(this.echoTask, 0L, this.prefs
							.getLong("ECHO_INTERVAL", 60L) * 1000L);
				} catch (IllegalStateException e) {
					LoggerFactory.getLogger("CloudDiscoverManager").warn(Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * Task fields are nulled so that a later start creates new tasks. The Timer itself is
	 * cancelled and nulled last because a cancelled Timer cannot schedule again, and start builds
	 * a new one when the field is null.
	 */
	public final void stop() {
		this.fetching = false;
		synchronized (this.timerLock) {
			if (this.echoTask != null) {
				this.echoTask.cancel();
				this.echoTask = null;
			}
			if (this.timer != null) {
				this.timer.purge();
			}
		}
		synchronized (this.timerLock) {
			if (this.getListTask != null) {
				this.getListTask.cancel();
				this.getListTask = null;
			}
			if (this.timer != null) {
				this.timer.purge();
			}
		}
		synchronized (this.timerLock) {
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
		}
	}
}
