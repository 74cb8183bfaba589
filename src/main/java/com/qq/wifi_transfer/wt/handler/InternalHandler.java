/*
 * Dispatches internal message codes on the thread whose Looper it was created on. It relays some
 * codes to MessageCenter's primary or secondary handler, shows toasts for failures, and starts
 * share handling for code 100.
 */
package com.qq.wifi_transfer.wt.handler;

import android.os.Handler;
import android.os.Message;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.wt.device.DeviceConfig;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.ShareFileRequestHelper;
import com.qq.wifi_transfer.wt.entity.ErrorInfo;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

final class InternalHandler extends Handler
{
	 final MessageCenter owner;

	InternalHandler(MessageCenter owner)
	{
		this.owner = owner;
	}

	public final void handleMessage(final Message message)
	{
		boolean isExiting;
		switch (message.what)
		{
			// 157 and 158 are each relayed unchanged to one handler; if that handler is missing,
			// the message is dropped.
			case 158:
				if (this.owner.secondaryHandler != null)
					this.owner.secondaryHandler.sendEmptyMessage(158);
				break;
			case 157:
				if (this.owner.primaryHandler != null)
					this.owner.primaryHandler.sendEmptyMessage(157);
				break;
			case 110:
				DeviceUtils.showToast(R.string.receive_fail);
				break;

			case 109:
				DeviceUtils.showToast(R.string.send_fail);
				break;

			case 105:
			{
				Boolean isAccept = (Boolean) message.obj;
				if ((isAccept != null) && (!isAccept))
				{
				}
				break;
			}
			// Both 100 and 102 are acted on only while UpnpManager.isExiting() returns false.
			case 100:
				// A share request (100) or cancel (102) that arrives while UpnpManager is exiting
				// is dropped.
				DeviceConfig.getInstance();
				isExiting = UpnpManager.getInstance().isExiting();
				if (!isExiting)
				{
					ShareRequest shareRequest = (ShareRequest) message.obj;
					if (shareRequest != null)
					{
						ShareFileRequestHelper
								.handleShareFileRequest(shareRequest);
					}
				}
				break;
			case 102:
				DeviceConfig.getInstance();
				isExiting = UpnpManager.getInstance().isExiting();
				if (!isExiting)
				{
					// A cancel is relayed as a bare 102 to both handlers; the file list in
					// message.obj is not passed on.
					if (this.owner.primaryHandler != null)
						this.owner.primaryHandler.sendEmptyMessage(102);
					if (this.owner.secondaryHandler != null)
						this.owner.secondaryHandler.sendEmptyMessage(102);
				}
				break;
			case 101:
				// An ErrorInfo with a non-null message is shown as a toast and the primary handler
				// gets 155; a null obj or null message is ignored.
				ErrorInfo errorInfo = (ErrorInfo) message.obj;
				if ((errorInfo != null) && (errorInfo.message != null))
				{
					DeviceUtils.showToast(errorInfo.message);
					if (this.owner.primaryHandler != null)
						this.owner.primaryHandler.sendEmptyMessage(155);
				}
				break;
			default:
				break;
		}
	}
}
