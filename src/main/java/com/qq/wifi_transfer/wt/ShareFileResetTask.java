/*
 * Runs on the thread that deny starts. It sends the refusal to the sender, then clears the share
 * state in ShareFileManager.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.entity.ShareRequest;

final class ShareFileResetTask implements Runnable {
	final ShareFileRequestHelper owner;
	final ShareRequest packet;

	ShareFileResetTask(ShareFileRequestHelper helper, ShareRequest dataPacket) {
		owner = helper;
		packet = dataPacket;
	}

	@Override
	public final void run() {
		// 通知发送端主动拒绝文件
		ShareFileRequestHelper.invokeFileShareAcceptOrDeny(packet);

		// The share id is read before it is set to null, because removeTempFile needs it to find
		// the temp files.
		String shareId = ShareFileManager.getInstance().getShareId();
		ShareFileManager.getInstance().removeTempFile(shareId);
		ShareFileManager.getInstance().setCurrentEntity(null);
		ShareFileManager.getInstance().setShareId(null);
		ShareFileManager.getInstance().setModelEnabled(false);
		ShareFileManager.getInstance().setLastId("");
	}
}
