/*
 * Sends a UPnP FileShareCancelReq action to the device held by SendReceiveMain. The request
 * carries a uuid built from the local MAC address, a fixed uin, the next sequence number and the
 * entity list as XML. A null device, a null entity list, a missing action or a failed post each
 * send message 112 to MessageCenter's internal handler, if one is set, and stop. After a
 * successful post, outRetCode 0 resets ShareFileManager and cancels all TaskManager tasks. Message
 * 103 is then sent whatever the return code was.
 */
package com.qq.wifi_transfer.wt;

import android.os.Message;

import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.UuidHelper;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;
import com.qq.wifi_transfer.wt.handler.ActionHost;
import com.qq.wifi_transfer.wt.handler.MessageCenter;
import com.qq.wifi_transfer.wt.task.TaskManager;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class FileShareCancelInvoker implements Runnable {

	// Core references
	final SendReceiveMain mainActivity;
	final ShareFileInfoList entities;

	FileShareCancelInvoker(SendReceiveMain mainActivity, ShareFileInfoList entities) {
		this.mainActivity = mainActivity;
		this.entities = entities;
	}

	@Override
	public void run() {
		Device dev = mainActivity.device;
		String mUIN = "10000";
		// The uuid is computed before any check, so it is built even when the device turns out to
		// be null.
		String strUuid = UuidHelper.toUuid(ShareFileManager.getInstance().getMacAddress());
		ActionHost.getInstance();
		{
			Logger LOGGER = LoggerFactory.getLogger("ActionInvoker");
			LOGGER.info("invokeFileShareCancelReq");
			if (dev == null) {
				LOGGER.info("invokeFileShareCancelReq:Dev is null.");
				if(null != MessageCenter.getInstance().getInternalHandler()){
					Message msg = MessageCenter.getInstance().getInternalHandler().obtainMessage(112);
					msg.obj = null;
					msg.sendToTarget();
				}
				return;
			}

			if(null == entities){
				LOGGER.info("invokeFileShareCancelReq:entities is null.");
				if(null != MessageCenter.getInstance().getInternalHandler()){
					Message msg = MessageCenter.getInstance().getInternalHandler().obtainMessage(112);
					msg.obj = null;
					msg.sendToTarget();
				}
				return;
			}

			Action action = dev.getAction("FileShareCancelReq");
			if (action == null) {
				LOGGER.info("invokeFileShareCancelReq:action  is null.");
				if(null != MessageCenter.getInstance().getInternalHandler()){
					Message msg = MessageCenter.getInstance().getInternalHandler().obtainMessage(112);
					msg.obj = null;
					msg.sendToTarget();
				}
				return;
			}
			action.setArgumentValue("inUuid", strUuid);
			action.setArgumentValue("inUin", mUIN);

			// The sequence counter advances only after the device, entities and action checks
			// pass, so an early return uses no sequence number.
			action.setArgumentValue(
					"inSeq",
					UpnpManager.getInstance().getSeqCounter().next());
			action.setArgumentValue("inFiles", entities.toXml());
			// postControlAction blocks the calling thread until the device answers or the post
			// fails.
			if (false == action.postControlAction()) {
				LOGGER.info("invokeFileShareCancelReq:action invoke failed");
				if(null != MessageCenter.getInstance().getInternalHandler()){
					Message msg = MessageCenter.getInstance().getInternalHandler().obtainMessage(112);
					msg.obj = null;
					msg.sendToTarget();
				}
				return;
			}

			int retCode = action.getArgumentIntegerValue("outRetCode");

			// A non-zero return code leaves ShareFileManager and the tasks untouched, but message
			// 103 below is still sent.
			if (retCode == 0) {
				ShareFileManager.getInstance().reset();
				TaskManager.getInstance().cancelAll();
			}
			if(null != MessageCenter.getInstance().getInternalHandler()){
				Message msg = MessageCenter.getInstance().getInternalHandler().obtainMessage(103);
				msg.obj = null;
				msg.sendToTarget();
			}
		}
	}
}
