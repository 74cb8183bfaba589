/*
 * Runs UpnpManager.startServices off the caller's thread, then calls the listener with false
 * whatever startServices did.
 */
package com.qq.wifi_transfer.wt.device;

/**
 * 启动设备
 */
final class StartDeviceTask implements Runnable
{

	final UpnpManager manager;
	
	final ResultCallback listener;

	StartDeviceTask(UpnpManager manager, ResultCallback listener)
	{
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		manager.startServices();
		if (listener != null) {
			listener.onResult(false);
		}
	}
	
}
