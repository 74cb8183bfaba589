/*
 * Runs on its own thread and asks a remote device, through its UPnP FileShareReq action, to
 * receive a list of files. Before posting, it registers the share in ShareFileManager under an id
 * derived from a time-based token and records the device as owner. If the device, the files or the
 * action is missing, or the post fails, it logs and sends messages 109 then 157 with null payload
 * to MessageCenter's internal handler when one exists, then resets ShareFileManager. A non-zero
 * return code instead sends 101 with an ErrorInfo and resets.
 */
package com.qq.wifi_transfer.wt.network;

import android.os.Handler;
import android.os.Message;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.device.UuidHelper;
import com.qq.wifi_transfer.wt.entity.ErrorInfo;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;
import com.qq.wifi_transfer.wt.handler.ActionHost;
import com.qq.wifi_transfer.wt.handler.MessageCenter;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

final class FileShareTask implements Runnable {
	/**
	 * Set once by DeviceUtils.sendFiles through the constructor and only read in run.
	 */
	final Device device;
	final String uin;
	final String host;
	final int port;
	final ShareFileInfoList files;

	FileShareTask(Device device, String uin, String host, int port,
			ShareFileInfoList files) {
		this.device = device;
		this.uin = uin;
		this.host = host;
		this.port = port;
		this.files = files;
	}


	@Override
	public final void run() {
		ActionHost.getInstance();
		Device devDesc = device;
		// The sender id is derived from this device's Wi-Fi MAC address.
		String fromUuid = UuidHelper.toUuid(NetUtils.getWifiMacAddress(WTApplication
				.getInstance()));
		String fromUin = uin;
		String fromHost = host;
		int port = this.port;
		ShareFileInfoList files = this.files;
		LoggerFactory.getLogger("ActionInvoker").info("invokeFileShareReq");
		if (devDesc == null) {
			LoggerFactory.getLogger("ActionInvoker").info("invokeFileShareReq:Dev is null.");
			// The handler is fetched again before each message; when it is null, that message is
			// skipped.
			Handler mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(109);
				m.obj = null;
				m.sendToTarget();
			}
			mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(157);
				m.obj = null;
				m.sendToTarget();
			}
			ShareFileManager.getInstance().reset();
			return;
		}
		if (files == null) {
			LoggerFactory.getLogger("ActionInvoker").info("invokeFileShareReq entities is null.");
			Handler mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(109);
				m.obj = null;
				m.sendToTarget();
			}
			mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(157);
				m.obj = null;
				m.sendToTarget();
			}
			ShareFileManager.getInstance().reset();
			return;
		}

		Action act = devDesc.getAction("FileShareReq");
		if (act == null) {
			LoggerFactory.getLogger("ActionInvoker").info("invokeFileShareReq:action  is null.");
			Handler mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(109);
				m.obj = null;
				m.sendToTarget();
			}
			mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(157);
				m.obj = null;
				m.sendToTarget();
			}
			ShareFileManager.getInstance().reset();
			return;
		}

		UpnpManager.getInstance();
		// Milliseconds times 1000 as a decimal string, so 5 ms gives "5000". The same token is
		// sent as inToken and turned into the share id.
		String inToken = "" + System.currentTimeMillis() * 1000L;
		String gid = UuidHelper.toUuidStable(inToken);
		// Share state exists before the request is posted, which is why each later failure path
		// calls reset.
		ShareFileManager.getInstance().setModelEnabled(true);
		ShareFileManager.getInstance().setShareId(gid);
		ShareFileManager.getInstance().addSharedFiles(gid, files);
		// The owner is stored without the "uuid:" scheme, so "uuid:abc" becomes "abc".
		String ownerUdn = devDesc.getUDN().replaceAll("uuid:", "");
		ShareFileManager.getInstance().addFileOwner(gid,  ownerUdn);

		act.setArgumentValue("inUuid", fromUuid);
		act.setArgumentValue("inUin", fromUin);
		// Each request takes the next value of UpnpManager's shared sequence counter.
		act.setArgumentValue("inSeq", UpnpManager.getInstance()
				.getSeqCounter().next());
		act.setArgumentValue("inToken", inToken);
		act.setArgumentValue("inHost", fromHost);
		act.setArgumentValue("inPort", port);

		act.setArgumentValue("inFiles", files.toXml());

		// False means the control action could not be posted; the output arguments are read only
		// after a successful post.
		boolean isOk = act.postControlAction();
		if (!isOk) {
			LoggerFactory.getLogger("ActionInvoker").info("invokeFileShareReq:action invoke failed");
			Handler mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(109);
				m.obj = null;
				m.sendToTarget();
			}
			mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(157);
				m.obj = null;
				m.sendToTarget();
			}
			ShareFileManager.getInstance().reset();
			return;
		}

		int outRetnCode = act.getArgumentIntegerValue("outRetCode");
		String outRetnCause = act.getArgumentValue("outRetCause");

		// Code 0 sends no message and keeps the registered share.
		if (outRetnCode != 0) {
			ErrorInfo error = new ErrorInfo();
			error.code = outRetnCode;
			// Code 1005 gets the local send_fail string; any other code carries the cause text the
			// device returned.
			if (outRetnCode == 1005) {
				error.message = WTApplication.getContext().getString(
						R.string.send_fail);
			} else {
				error.message = outRetnCause;
			}
			Handler mHandler = MessageCenter.getInstance().getInternalHandler();
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(101);
				m.obj = error;
				m.sendToTarget();
			}
			ShareFileManager.getInstance().reset();
		}
	}
}
