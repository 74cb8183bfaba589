/*
 * Handles an incoming file-share request on the receiving side. handleShareFileRequest opens the
 * request screen and plays a sound, and then accept or deny settles the current request held by
 * ShareFileManager. accept checks storage, registers the files under a share id built from the
 * request token, marks each non-null file with accept flag "1" and starts a ShareAcceptRunnable
 * thread. deny marks the files "0" and starts ShareFileResetTask. invokeFileShareAcceptOrDeny
 * sends the flags to the sender through the UPnP action FileShareAcceptOrDeny and reports the
 * outcome as messages to the MessageCenter internal handler.
 */
package com.qq.wifi_transfer.wt;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.StorageUtil;
import com.qq.wifi_transfer.wt.device.DeviceConfig;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.device.UuidHelper;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.discovery.FileEntity;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;
import com.qq.wifi_transfer.wt.handler.ActionHost;
import com.qq.wifi_transfer.wt.handler.MessageCenter;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;

import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

public class ShareFileRequestHelper {
	/**
	 * Sender's device type. It stays 1 unless accept or loadDeviceType finds the device online,
	 * and openReceiveMain passes it to SendReceiveMain as INTENT_EXTRA_DEVICE_TYPE.
	 */
	int deviceType = 1;

	/**
	 * 接受当前的分享文件请求
	 * 
	 * @return true-已接受并开始请求文件
	 */
	public final boolean accept() {
		LoggerFactory.getLogger("ShareFileRequestHelper").info("accept()");

		ShareRequest packet = ShareFileManager.getInstance().getCurrentEntity();
		if (packet == null) {
			LoggerFactory.getLogger("ShareFileRequestHelper").info(
					"accept:dataPacket is null.");
			return false;
		} else {
			// 计算文件总大小
			long totalSize = 0;
			// Null entries are skipped and the sum is kept in a long, so files of 100 and 250
			// bytes give 350.
			for (int i = 0; i < packet.files.size(); i++) {
				FileEntity entity = packet.files.get(i);
				if (entity != null) {
					totalSize = totalSize + entity.fileSize;
				}
			}
			// Both rejection branches call deny before onDenied, so the sender is told of the
			// refusal even when nothing can be stored locally, and the caller gets false.
			if (!StorageUtil.isExternalStorageAvailable()) {

				DeviceUtils.showToast(R.string.media_unavailable);
				deny(packet);
				LoggerFactory.getLogger("ShareFileRequestHelper").info(
						"accept:external storage not mounted.");
				onDenied();
				return false;
			} else {
				// 空间不够
				if (totalSize > StorageUtil.getExternalAvailableSize()) {
					// Rejection happens only when the total is greater than the free space, so 500
					// bytes needed with 500 free is accepted.
					DeviceUtils.showToast(R.string.storage_unavailable);
					deny(packet);
					LoggerFactory.getLogger("ShareFileRequestHelper").info(
							"accept:free space not enough.");
					onDenied();
					return false;
				}
			}

			// The share id is stored and the files are registered under it before the worker
			// thread starts, so the thread and ShareFileResetTask can read it from
			// ShareFileManager.
			String shareId = UuidHelper.toUuidStable(packet.token);
			ShareFileManager.getInstance().setShareId(shareId);
			ShareFileManager.getInstance().addTempFiles(shareId,
					packet.files);
			ShareFileManager.getInstance().setModelEnabled(true);

			// 写入文件状态
			for (int i = 0; i < packet.files.size(); i++) {
				FileEntity entity = packet.files.get(i);
				if (entity != null) {
					// Flag "1" is what invokeFileShareAcceptOrDeny reads as accepted. A null entry
					// keeps no flag and counts as denied there.
					entity.acceptFlag = "1";
				}
			}

			// 记录发送端设备类型
			String key = "uuid:" + packet.uuid;
			// Online devices are looked up by the key "uuid:" plus the sender uuid. If none is
			// found, deviceType keeps its previous value.
			DeviceInfo info = DeviceManager.getInstance().findOnlineDevice(key);

			if (info != null) {
				deviceType = info.getType();
			}
			// The exchange with the sender runs on its own thread, so true means only that it was
			// started, not that the sender answered.
			new Thread(new ShareAcceptRunnable(this, packet, shareId),
					"sendAcceptAndRequestFilesThread").start();
			return true;
		}
	}

	/**
	 * Marks each non-null file as refused with flag "0" and starts ShareFileResetTask, which
	 * notifies the sender and clears the share state. It returns before either step finishes.
	 */
	public final void deny(ShareRequest packet) {
		// 写入文件状态为拒绝
		for (int i = 0; i < packet.files.size(); i++) {
			FileEntity entity = packet.files.get(i);
			if (entity != null) {
				entity.acceptFlag = "0";
			}
		}
		new Thread(new ShareFileResetTask(this, packet), "SendDenyThread")
				.start();
	}

	/**
	 * Hook with an empty body. It is called after a rejection in accept and at the end of
	 * openReceiveMain, and subclasses can override it.
	 */
	protected void onDenied() {

	}

	/**
	 * True only if some running process has this application's process name and foreground
	 * importance. A null process list gives false.
	 */
	static boolean isAppInForeground() {
		ActivityManager am = (ActivityManager) WTApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (int i = 0; i < appProcesses.size(); i++) {
			RunningAppProcessInfo appProcess = appProcesses.get(i);
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(WTApplication.getInstance()
					.getApplicationInfo().processName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true only when the UPnP control action was posted. Each failure path (device not
	 * found, entities null, action missing, post failed) sends message 111 if all files are denied
	 * or 110 otherwise, then message 158, and returns false. On success it sends message 105 with
	 * isAllFilesDenied as its object. Any message is dropped when MessageCenter has no internal
	 * handler.
	 */
	static boolean invokeFileShareAcceptOrDeny(ShareRequest packet) {
		boolean isSuccess = false;

		WTApplication.getInstance();
		Device dev = DeviceUtils.findDeviceByHostAndUuid(packet.host,
				packet.uuid);

		// This device's id, built from its Wi-Fi MAC address and sent as inUuid.
		String devId = UuidHelper.toUuid(NetUtils
				.getWifiMacAddress(WTApplication.getInstance()));
		ActionHost.getInstance();
		ShareFileInfoList entities = packet.files;

		LoggerFactory.getLogger("ActionInvoker").info(
				"invokeFileShareAcceptOrDeny");

		// A file counts as denied when its entry is null, its flag is null, or its flag is
		// "0". An empty list counts as all denied.
		boolean isAllFilesDenied = true;
		// The flag starts true and is ANDed with false for each accepted file, so one accepted
		// file makes it false. For example, flags "0", null and "1" give false.
		for (int i = 0; i < entities.size(); i++) {
			FileEntity entity = entities.get(i);
			if (entity != null && entity.acceptFlag != null && !entity.acceptFlag.equals("0")) {
				isAllFilesDenied = isAllFilesDenied & false;
			} else {
				isAllFilesDenied = isAllFilesDenied & true;
			}
		}

		if (dev == null) {
			LoggerFactory.getLogger("ActionInvoker").info(
					"invokeFileShareAcceptOrDeny:Dev is null.");
			// 如果是文件全部拒绝
			if (isAllFilesDenied) {
				if (MessageCenter.getInstance().getInternalHandler() != null) {
					Message msg = MessageCenter.getInstance()
							.getInternalHandler()
							.obtainMessage(111);
					msg.obj = null;
					msg.sendToTarget();
				}

			}
			// 否则
			else {

				if (MessageCenter.getInstance().getInternalHandler() != null) {
					Message msg = MessageCenter.getInstance()
							.getInternalHandler()
							.obtainMessage(110);
					msg.obj = null;
					msg.sendToTarget();
				}

			}

			if (MessageCenter.getInstance().getInternalHandler() != null) {
				Message msg = MessageCenter.getInstance()
						.getInternalHandler()
						.obtainMessage(158);
				msg.obj = null;
				msg.sendToTarget();
			}
			return false;
		} else {
			if (entities == null) {
				LoggerFactory.getLogger("ActionInvoker").info(
						"invokeFileShareAcceptOrDeny:entities is null.");
				// 如果是文件全部拒绝
				if (isAllFilesDenied) {
					if (MessageCenter.getInstance().getInternalHandler() != null) {
						Message msg = MessageCenter.getInstance()
								.getInternalHandler().obtainMessage(111);
						msg.obj = null;
						msg.sendToTarget();
					}

				}
				// 否则
				else {

					if (MessageCenter.getInstance().getInternalHandler() != null) {
						Message msg = MessageCenter.getInstance()
								.getInternalHandler().obtainMessage(110);
						msg.obj = null;
						msg.sendToTarget();
					}

				}

				if (MessageCenter.getInstance().getInternalHandler() != null) {
					Message msg = MessageCenter
							.getInstance()
							.getInternalHandler()
							.obtainMessage(158);
					msg.obj = null;
					msg.sendToTarget();
				}
				return false;
			}
			// The action is looked up by name on the device found from the packet's host and uuid.
			Action action = dev
					.getAction("FileShareAcceptOrDeny");
			if (action == null) {
				LoggerFactory.getLogger("ActionInvoker").info(
						"invokeFileShareAcceptOrDeny:action  is null.");
				// 如果是文件全部拒绝
				if (isAllFilesDenied) {
					if (MessageCenter.getInstance().getInternalHandler() != null) {
						Message msg = MessageCenter.getInstance()
								.getInternalHandler().obtainMessage(111);
						msg.obj = null;
						msg.sendToTarget();
					}

				}
				// 否则
				else {

					if (MessageCenter.getInstance().getInternalHandler() != null) {
						Message msg = MessageCenter.getInstance()
								.getInternalHandler().obtainMessage(110);
						msg.obj = null;
						msg.sendToTarget();
					}

				}

				if (MessageCenter.getInstance().getInternalHandler() != null) {
					Message msg = MessageCenter
							.getInstance()
							.getInternalHandler()
							.obtainMessage(158);
					msg.obj = null;
					msg.sendToTarget();
				}
				return false;
			} else {

				action.setArgumentValue("inUuid", devId);
				action.setArgumentValue("inUin", "10000");
				// Each call takes the next value from the shared sequence counter.
				action.setArgumentValue("inSeq",
						UpnpManager.getInstance().getSeqCounter().next());
				// The whole file list, including each accept flag, is sent as XML.
				action.setArgumentValue("inFiles",
						entities.toXml());

				// postControlAction posts the request and waits for the reply. ShareFileResetTask
				// calls this method on a worker thread.
				if (!action.postControlAction()) {
					LoggerFactory.getLogger("ActionInvoker").info(
							"invokeFileShareAcceptOrDeny:action invoke failed");
					// 如果是文件全部拒绝
					if (isAllFilesDenied) {
						if (MessageCenter.getInstance().getInternalHandler() != null) {
							Message msg = MessageCenter
									.getInstance()
									.getInternalHandler()
									.obtainMessage(111);
							msg.obj = null;
							msg.sendToTarget();
						}
					}
					// 否则
					else {
						if (MessageCenter.getInstance().getInternalHandler() != null) {
							Message msg = MessageCenter
									.getInstance()
									.getInternalHandler()
									.obtainMessage(110);
							msg.obj = null;
							msg.sendToTarget();
						}

					}

					if (MessageCenter.getInstance().getInternalHandler() != null) {
						Message msg = MessageCenter
								.getInstance()
								.getInternalHandler()
								.obtainMessage(158);
						msg.obj = null;
						msg.sendToTarget();
					}
					return false;
				}

				if (MessageCenter.getInstance().getInternalHandler() != null) {
					Message msg = MessageCenter
							.getInstance()
							.getInternalHandler()
							.obtainMessage(105);
					// The receiver of message 105 learns from this object whether every file was
					// refused.
					msg.obj = isAllFilesDenied;
					msg.sendToTarget();
				}
				isSuccess = true;

			}
		}

		return isSuccess;
	}

	/**
	 * Unlike accept, this uses the uuid as the key unchanged, with no "uuid:" prefix. When the
	 * device is offline it returns the stored type.
	 */
	public final int loadDeviceType(String uuid) {
		DeviceInfo info = DeviceManager.getInstance().findOnlineDevice(uuid);
		if (info != null) {
			deviceType = info.getType();
		}
		return deviceType;
	}

	/**
	 * Opens SendReceiveMain as a receiver session for the current request, then calls
	 * helper.onDenied whether or not the screen was opened. setLastId("Receiver") runs first even
	 * when there is no current request.
	 */
	static void openReceiveMain(ShareFileRequestHelper helper) {
		ShareFileManager.getInstance().setLastId("Receiver");
		// The "background" extra is true when the app is not in the foreground.
		boolean foreground = ShareFileRequestHelper.isAppInForeground();

		Intent openTabActivityIntent = new Intent(WTApplication.getInstance(),
				SendReceiveMain.class);
		ShareRequest packet = ShareFileManager.getInstance().getCurrentEntity();

		if (packet != null) {
			openTabActivityIntent.putExtra("INTENT_EXTRA_DEV",
					packet.host);
			openTabActivityIntent.putExtra(
					"INTENT_EXTRA_SESSION_TYPE", "Receiver");
			openTabActivityIntent.putExtra(
					"INTENT_EXTRA_DEVICE_TYPE", helper.deviceType);
			openTabActivityIntent.putExtra("background", !foreground);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context, not from an activity.
			openTabActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			WTApplication.getInstance().startActivity(openTabActivityIntent);
		} else {
			LoggerFactory.getLogger("ShareFileRequestHelper").info(
					"openReceiveMain:dataPacket is null.");
		}

		helper.onDenied();

	}

	/**
	 * Shows ShowRequestMain for a new request and, unless muted, plays sound slot 2, loading it
	 * from R.raw.request_coming on first use. A null packet is logged and ignored, and the packet
	 * itself is not put in the intent.
	 */
	public static void handleShareFileRequest(ShareRequest packet) {

		if (packet == null) {
			LoggerFactory.getLogger("ShareFileRequestHelper").info(
					"handleShareFileReq:packet==null");
			return;
		}

		boolean foreground = ShareFileRequestHelper.isAppInForeground();
		Intent openTabActivityIntent = new Intent(WTApplication.getInstance(),
				ShowRequestMain.class);
		openTabActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openTabActivityIntent.putExtra("background", !foreground);
		WTApplication.getInstance().startActivity(openTabActivityIntent);
		if (!DeviceConfig.getInstance().isMute()) {
			if (!UpnpManager.getInstance().getSoundManager().isLoaded(2)) {
				UpnpManager.getInstance().getSoundManager()
						.loadSound(2, R.raw.request_coming);
			}
			UpnpManager.getInstance().getSoundManager().playSound(2);
		}
	}
}
