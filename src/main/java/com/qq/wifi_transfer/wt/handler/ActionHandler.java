/*
 * Answers incoming UPnP control actions for file sharing: share requests, the receiver's
 * accept-or-deny reply, and cancellations. handleAction fills the action's out arguments in place
 * as the reply and updates ShareFileManager and TaskManager state. It then forwards work as
 * messages to MessageCenter's internal handler: 100 for a started share and 102 for a cancel.
 * Registered handlers receive a 104 message that says whether the receiver denied every file.
 */
package com.qq.wifi_transfer.wt.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.device.DeviceCreator;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.discovery.FileEntity;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.XmlUtils;
import com.qq.wifi_transfer.wt.task.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

/**
 * 接收到来自外部请求时的处理逻辑,
 * 如发送文件并获取用户确认、取消发送文件等行为
 */
public final class ActionHandler
{
	/**
	 * Created lazily by getInstance; the constructor captures the application context used to look
	 * up reply strings.
	 */
	private static ActionHandler instance;
	private List<Handler> handlers = new ArrayList<Handler>();
	private Context context;

	public static ActionHandler getInstance()
	{
		if (instance == null)
		{
			instance = new ActionHandler();
		}

		return instance;
	}

	private ActionHandler()
	{
		this.context = WTApplication.getContext();
	}

	public final void addHandler(Handler handler)
	{
		// Null and already-registered handlers are ignored, so each handler gets at most one 104
		// message per notification.
		if (handler != null && !this.handlers.contains(handler))
		{
			this.handlers.add(handler);
		}
	}

	public final void removeHandler(Handler handler)
	{
		if (handler != null)
		{
			this.handlers.remove(handler);
		}
	}

	private void notifyHandlers(Object object)
	{
		for (int i = 0; i < this.handlers.size(); ++i)
		{
			if (this.handlers.get(i) != null)
			{
				// The Boolean in obj is true when the receiver denied every file, and false
				// otherwise, including when the reply's file list could not be parsed.
				Message msg = this.handlers.get(i).obtainMessage(104);
				msg.obj = object;
				msg.sendToTarget();
			}
		}
	}

	private static void sendMessage(int what, Object object)
	{
		// If MessageCenter has no internal handler, the message is dropped silently.
		if (MessageCenter.getInstance().getInternalHandler() != null)
		{
			Handler handler = MessageCenter.getInstance().getInternalHandler();
			if (handler != null)
			{
				Message msg = handler.obtainMessage(what);
				msg.obj = object;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * 处理动作命令
	 */
	public final boolean handleAction(Action action)
	{
		// result changes only through acceptOrDeny, which returns true, so this method returns
		// true on every path.
		boolean result = true;
		if (action != null)
		{
			LoggerFactory.getLogger("ActionHandler").info(
					"handleActionControlReceived:" + action.getName());

			if (action.getName().equals("FileShareReq"))
			{
				String inDstUuid = action.getArgumentValue("inUuid");
				String inDstUin = action.getArgumentValue("inUin");
				int inSeq = action.getArgumentIntegerValue("inSeq");
				String inToken = action.getArgumentValue("inToken");
				String inHost = action.getArgumentValue("inHost");
				int inPort = action.getArgumentIntegerValue("inPort");
				String inFilesString = action.getArgumentValue("inFiles");
				// If parsing yields null, no out argument is set for this request.
				ShareFileInfoList files = XmlUtils.parseFileEntities(inFilesString);
				if (files == null)
				{
					LoggerFactory.getLogger("ActionHandler").info(
					"handleFileShareReq:inFiles is null.");
				}
				else
				{
					// uuid, uin and seq are echoed back unchanged. The code set below is 1001 when
					// a share is already active, 1005 for an invalid file name or when no device
					// can be found, and 0 when the share starts.
					action.setArgumentValue("outUuid", inDstUuid);
					action.setArgumentValue("outUin", inDstUin);
					action.setArgumentValue("outSeq", inSeq);
					
					// 判断是否忙,返回相应消息
					if (ShareFileManager.getInstance().isModelEnabled())
					{
						// 如果正在接收或者正在发送文件,就需要返回busy
						action.setArgumentValue("outRetCode", 1001);
						action.setArgumentValue("outRetCause", context.getString(R.string.device_busy));
						LoggerFactory.getLogger("ActionHandler").info(
								"handleFileShareReq:Device is busy now.");
					}
					else if (!validateFiles(files))
					{
						// 文件列表有非法文件
						action.setArgumentValue("outRetCode", 1005);
						action.setArgumentValue("outRetCause", context.getString(R.string.send_fail));
						LoggerFactory.getLogger("ActionHandler").info(
								"handleFileShareReq: there is invalid file.");
					}
					else
					{
						// The sender is looked up by host and uuid; if it is unknown,
						// DeviceCreator.createDevice runs for that host and the lookup is tried
						// once more.
						Device device = DeviceUtils.findDeviceByHostAndUuid(inHost, inDstUuid);
						
						if(device == null) 
						{
							LoggerFactory.getLogger("ActionHandler").info(
							"handleFileShareReq:target device is null,create a new one.");
							DeviceCreator.createDevice(context, inHost);
							device = DeviceUtils.findDeviceByHostAndUuid(inHost, inDstUuid);
						}
						
						if (device == null)
						{
							LoggerFactory.getLogger("ActionHandler").info(
									"handleFileShareReq:target device finally null.");
							// No share is started, so the sender is told the send failed.
							action.setArgumentValue("outRetCode", 1005);
							action.setArgumentValue("outRetCause", context.getString(R.string.send_fail));
						}
						else
						{
							// The port from the request replaces the device's HTTP port before the
							// share begins.
							device.setHTTPPort(inPort);
							
							action.setArgumentValue("outRetCode", 0);

							ShareRequest entity = new ShareRequest();
							entity.files = files;
							entity.token = inToken;
							entity.uin = inDstUin;
							entity.uuid = inDstUuid;
							entity.host = inHost;
							entity.port = inPort;

							// Enabling the model before posting 100 means any FileShareReq that
							// arrives in the meantime gets the 1001 busy reply.
							ShareFileManager.getInstance().setModelEnabled(true);
							ShareFileManager.getInstance().setCurrentEntity(entity);
							sendMessage(100, entity); // handleShareFileRequest
						}

					} // if (ShareFileManager.getInstance().isModelEnabled())

				}

			}
			else if (action.getName().equals("FileShareAcceptOrDeny"))
			{
				result = acceptOrDeny(action);
			}
			else if (action.getName().equals("FileShareCancelReq"))
			{
				String inDstUuid = action.getArgumentValue("inUuid");
				String inDstUin = action.getArgumentValue("inUin");
				int inSeq = action.getArgumentIntegerValue("inSeq");
				String inFilesString = action.getArgumentValue("inFiles");
				ShareFileInfoList files = XmlUtils.parseFileEntities(inFilesString);
				// A cancel always replies with code 0 and an empty cause, whatever the file list
				// contains.
				action.setArgumentValue("outUuid", inDstUuid);
				action.setArgumentValue("outUin", inDstUin);
				action.setArgumentValue("outSeq", inSeq);
				action.setArgumentValue("outRetCode", 0);
				action.setArgumentValue("outRetCause", "");
				
				if (files != null)
				{
					// Tasks are cancelled and share state is reset only when inFiles parsed, but
					// message 102 carrying the raw inFiles string is posted in both cases.
					TaskManager.getInstance().cancelAll();
					ShareFileManager.getInstance().reset();
					LoggerFactory.getLogger("ActionHandler").info(
					"handleFileShareCancelReq:inFiles is null.");
				}
				
				sendMessage(102, inFilesString);
			}
		}

		return result;
	}

	/**
	 * 判断文件是否合法
	 * @param files
	 * 文件列表
	 * @return
	 * 如果所有文件都合法,则返回true,否则返回false
	 */
	private static boolean validateFiles(ShareFileInfoList files)
	{
		// Returns false for a null list, a null entry or any name that fails the pattern, and true
		// for an empty list.
		boolean result = false;
		if (files == null)
		{
			return result;
		}
		
		for (int i = 0; i < files.size(); i++)
		{
			FileEntity entity = files.get(i);
			if (entity == null)
			{
				return result;
			}
			else
			{
				String fileName = entity.fileName;
				// 过滤文件名称中的特殊字符
				String filterIllegal = "[^\\\\/:*?\"<>|]+";
				if (!Pattern.compile(filterIllegal).matcher(fileName).matches())
				{
					LoggerFactory.getLogger("ActionHandler").warn("invalid fileName:" + fileName);
					return result;
				}
			}
		}
		
		result = true;
		return result;
	}
	
	/**
	 * 取得用户应答,决定是否发送文件
	 * 
	 * @param action
	 *            命令对象
	 * @return 总是返回true
	 */
	private boolean acceptOrDeny(Action action)
	{
		// denyAll starts true and is cleared by any entry that does not explicitly deny, so an
		// empty file list counts as deny-all.
		boolean denyAll = true;
		
		String inDstUuid = action.getArgumentValue("inUuid");
		String inDstUin = action.getArgumentValue("inUin");
		int inSeq = action.getArgumentIntegerValue("inSeq");
		String inFilesString = action.getArgumentValue("inFiles");
		
		ShareFileInfoList files = XmlUtils.parseFileEntities(inFilesString);
		action.setArgumentValue("outUuid", inDstUuid);
		action.setArgumentValue("outUin", inDstUin);
		action.setArgumentValue("outSeq", inSeq);
		action.setArgumentValue("outRetCode", 0);
		action.setArgumentValue("outRetCause", "");
		
		if (files == null)
		{
			// A reply whose file list cannot be parsed is reported to handlers as not denied
			// (false).
			notifyHandlers(false);
			LoggerFactory.getLogger("ActionHandler").info(
					"handleFileShareAcceptOrDeny:inFiles is null.");
		}
		else
		{
			// Entries with acceptFlag "0" are collected and removed from the current share before
			// the overall verdict is worked out.
			List<String> denyFileIdList = new ArrayList<String>();

			for (int i = 0; i < files.size(); ++i)
			{
				FileEntity entity = files.get(i);
				if (entity == null)
				{
					continue;
				}

				// 用户选择拒绝
				if (entity.acceptFlag.equals("0"))
				{
					denyFileIdList.add(entity.fileUuid);
				}
			}

			// 将要拒绝接收的文件移除下载集合
			String shareId = ShareFileManager.getInstance().getShareId();
			ShareFileManager.getInstance().removeFilesByUuid(shareId, denyFileIdList);

			// 综合判断是否拒绝此次发送
			for (int i = 0; i < files.size(); ++i)
			{
				FileEntity entity = files.get(i);

				// A null entry, a null flag or any flag other than "0" clears denyAll: flags
				// "0","1" give false, and "0","0" give true.
				if (entity == null || entity.acceptFlag == null)
				{
					denyAll &= false;
				}
				else if (!entity.acceptFlag.equals("0"))
				{
					denyAll &= false;
				}
			}

			// 接收方拒绝了所有的接收
			if (denyAll)
			{
				// 停止文件发送
				ShareFileManager.getInstance().reset();
				// Runs after ShareFileManager.reset(), so both share state and pending tasks are
				// cleared before handlers are told true.
				TaskManager.getInstance().cancelAll();

				LoggerFactory.getLogger("ActionHandler").info(
				"handleFileShareAcceptOrDeny: deny.");
			}

			notifyHandlers(denyAll);
		}

		return true;
	}

}
