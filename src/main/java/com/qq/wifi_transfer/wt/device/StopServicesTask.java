/*
 * Runs UpnpManager.stopServices on its own thread. Because stopServices is synchronized, this
 * waits for any start in progress; any exception is logged and dropped.
 */
package com.qq.wifi_transfer.wt.device;

import android.util.Log;

import org.slf4j.LoggerFactory;

/**
 * 关闭设备
 */
final class StopServicesTask implements Runnable
{
    final UpnpManager manager;

    StopServicesTask(UpnpManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
    	
        try
        {
            // clear data
        	manager.stopServices();
        }
        catch (Exception ex)
        {
            LoggerFactory.getLogger("DeviceManager").warn(Log.getStackTraceString(ex));
        }
    }
}
