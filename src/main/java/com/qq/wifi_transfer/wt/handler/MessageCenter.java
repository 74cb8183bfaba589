/*
 * Singleton hub that holds one internal handler plus the primary and secondary handlers it relays
 * to; InternalHandler reads the package-visible fields directly. reset drops the instance, so the
 * next getInstance builds a new internal handler and both relay handlers must be set again.
 */
package com.qq.wifi_transfer.wt.handler;

import android.os.Handler;

import com.qq.wifi_transfer.wt.ShareFileRequestHelper;

public final class MessageCenter
{
	private static MessageCenter instance;
	ShareFileRequestHelper shareFileRequestHelper;
	Handler primaryHandler;
	Handler secondaryHandler;
	private Handler internalHandler;

	private MessageCenter()
	{
		this.shareFileRequestHelper = new ShareFileRequestHelper();
		// InternalHandler uses Handler's default constructor, so the first getInstance must run on
		// a thread that has a Looper.
		this.internalHandler = new InternalHandler(this);
	}

	public static MessageCenter getInstance()
	{
		if (instance == null)
		{
			instance = new MessageCenter();
		}

		return instance;
	}

	/**
	 * 清除当前实例,下次获取时重新生成
	 */
	public static void reset()
	{
		instance = null;
	}

	/**
	 * 设置主handler
	 */
	public final void setPrimaryHandler(Handler handler)
	{
		this.primaryHandler = handler;
	}
	/**
	 * 设置辅助handler
	 */	
	public final void setSecondaryHandler(Handler handler)
	{
		this.secondaryHandler = handler;
	}
	/**
	 * 获取内部Handler
	 * @return 内部Handler
	 */
	public final Handler getInternalHandler()
	{
		return internalHandler;
	}

	
}
