/*
 * Restarts the services on a background thread: stopServices, a 300 ms pause, startServices, then
 * the listener with false. An exception anywhere is logged, and the listener is then not called.
 */
package com.qq.wifi_transfer.wt.device;

import android.util.Log;

import org.slf4j.LoggerFactory;

/**
 * 重启
 */
final class RestartTask implements Runnable
{
    
    final UpnpManager manager;
    
    final ResultCallback listener;
    
    RestartTask(UpnpManager manager,
						ResultCallback listener)
    {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        try
        {
        	//stop
        	manager.stopServices();
        	
        	Thread.sleep(300);
            //start
            manager.startServices();
            
            if (listener != null) {
                // The argument is always false here, so it does not report whether the start
                // worked.
                listener.onResult(false);
            }
        }
        catch (Exception ex)
        {
            LoggerFactory.getLogger("DeviceManager").warn(Log.getStackTraceString(ex));
        }
        
    }
    
}
