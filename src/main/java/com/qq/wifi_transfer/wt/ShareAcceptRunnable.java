/*
 * Completes the accept step of an incoming share request. invokeFileShareAcceptOrDeny is tried for
 * the request: success opens the receive screen, while failure tears down the transfer state and
 * tells the owner the request was denied.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.task.TaskManager;

import org.slf4j.LoggerFactory;

final class ShareAcceptRunnable implements Runnable {
	final ShareFileRequestHelper owner;
	final ShareRequest entity;
	final String shareId;

	ShareAcceptRunnable(ShareFileRequestHelper owner, ShareRequest entity,
			String shareId) {
		this.owner = owner;
		this.entity = entity;
		this.shareId = shareId;
	}

	@Override
	public final void run() {
		// A true result means the accept call went through, so the receive screen is opened for
		// the owner.
		if (ShareFileRequestHelper.invokeFileShareAcceptOrDeny(entity)) {
			LoggerFactory.getLogger("ShareFileRequestHelper").info(
					"after invokeFileShareAcceptOrDeny");
			ShareFileRequestHelper.openReceiveMain(owner);
			LoggerFactory.getLogger("ShareFileRequestHelper").info(
					"after openReceiveMain");
		} else {
			// The order is cancel all tasks, reset the share state, then call onDenied, which in
			// ShowRequestCloseHandler finishes the activity.
			TaskManager.getInstance().cancelAll();
			ShareFileManager.getInstance().reset();
			owner.onDenied();
			LoggerFactory.getLogger("ShareFileRequestHelper").info(
					"invokeFileShareAcceptOrDeny failed.");
		}
	}

}
