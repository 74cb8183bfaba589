/*
 * Singleton that owns the device's network services: the TransferDevice, the control point, cloud
 * discovery, the ping searcher, the counter and the sound manager. It creates each one lazily and
 * starts or stops them as Wi-Fi changes. startDevice records the MAC address, hands startServices
 * to a background thread and registers a WifiStateReceiver, whose events call back here and lead
 * to restart or shutDown, each on a new thread. startServices and stopServices are both
 * synchronized on this object. stopDevice is the full teardown: receiver, searches, cloud nodes,
 * services and device lists.
 */
package com.qq.wifi_transfer.wt.device;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;

import org.slf4j.LoggerFactory;

/**
 * 设备管理
 */
public final class UpnpManager implements WifiStateListener {
    
    /**
     * Read without locking. It is written inside setExiting under the lock.
     */
    private volatile boolean exiting = false;
    
    /**
     * Set while startServices is starting services, so restart() is skipped. A start that throws
     * leaves it set, and later calls return early.
     */
    private volatile boolean devStarting = false;

    private CloudDiscoverManager cloudDiscoverManager;
   
    private TransferDevice deviceService;
    
    private SsdpControlPoint controlPointService;
    
    private PingSearcher pingSearcher;
    
    private Counter seqCounter;
    
    private SoundManager soundManager;

    private WifiStateReceiver wifiReceiver;
    
    /**
     * Null before any start and after stopDevice; startServices stores the current BSSID here, and
     * stopServices sets it to "". The Wi-Fi callbacks compare it with the current BSSID to notice
     * a network change.
     */
    private String lastBssid = null;

	private static UpnpManager instance;
    
    private UpnpManager()
    {
    }

    /**
     * Unlocked null check, then a synchronized init that checks again, so callers racing on first
     * use get the same instance.
     */
    public static UpnpManager getInstance() {
        if (instance == null) {
        	initInstance();
        }
        return instance;
    }
    
    private static synchronized void initInstance()
    {
    	if (instance == null)
        {
            instance = new UpnpManager();
            LoggerFactory.getLogger("DeviceManager").info("syncInitDeviceManager");
        }
    }

    /**
     * 是否正在退出
     */
    public final synchronized void setExiting(boolean exiting)
    {
        this.exiting = exiting;
    }

    public final boolean isExiting()
    {
        return exiting;
    }
    
    /**
     * True only while startDevice runs, since that method clears it again at its end and
     * stopServices clears it too; it only turns away a startDevice call that overlaps another.
     */
    private volatile boolean started = false;
    
    /**
	 * 获取CloudDiscoverManager
	 */
	public final CloudDiscoverManager getCloudDiscoverManager()
	{
		// Same lazy pattern as getInstance: an unlocked check, then a synchronized init that
		// checks again before creating.
		if (cloudDiscoverManager == null)
		{
			initCloudDiscoverManager();
		}
		return cloudDiscoverManager;
	}
	

	private synchronized void initCloudDiscoverManager()
	{
		if (cloudDiscoverManager == null) {
			cloudDiscoverManager = new CloudDiscoverManager();
		}
	}
	
    public final Counter getSeqCounter()
    {
        if (seqCounter == null)
        {
            initSeqCounter();
        }
        return seqCounter;
    }

    private synchronized void initSeqCounter()
    {
        if (seqCounter == null)
        {
            seqCounter = new Counter();
        }
    }
    
    /**
	 * 获取Ping搜索服务
	 */
	public final PingSearcher getPingSearcher()
	{
		if (pingSearcher == null)
		{
			initPingSearcher();
		}
		return pingSearcher;
	}

	private synchronized void initPingSearcher() {
		if (pingSearcher == null) {
			pingSearcher = new PingSearcher();
		}
	}
	
	/**
	 * After this, the next getPingSearcher call creates a new PingSearcher.
	 */
	private synchronized void clearPingSearcher()
	{
		pingSearcher = null;
	}
	
	/**
     * 获取DeviceService
     */
    public final TransferDevice getDeviceService()
    {
        if (deviceService == null)
        {
            initDeviceService();
        }
        return deviceService;
    }

    /**
     * A NullPointerException from the TransferDevice constructor is logged and swallowed, leaving
     * deviceService null.
     */
    private synchronized void initDeviceService()
    {
        try
        {
            if (deviceService == null)
            {
            	deviceService = new TransferDevice();
                LoggerFactory.getLogger("DeviceManager").info("syncInitDev");
            }
        }
        catch (NullPointerException ex)
        {
            LoggerFactory.getLogger("DeviceManager").warn(Log.getStackTraceString(ex));
        }
    }
    
    private synchronized void clearDeviceService()
    {
    	deviceService = null;
    }
    
    /**
     * True means no TransferDevice object exists, not only that one is idle; stopServices drops
     * the object after it stops.
     */
    public final boolean isDeviceServiceStopped()
    {
       if (deviceService == null)
       {
           return true;
       }
       return false;
    }
    
    /**
     * 获取访问设备上的upnp设备的服务
     */
    public final SsdpControlPoint getControlPointService()
    {
        if (controlPointService == null)
        {
        	initControlPointService();
        }
        return controlPointService;
    }

    private synchronized void initControlPointService()
    {
        if (controlPointService == null)
        {
        	controlPointService = new SsdpControlPoint();
            LoggerFactory.getLogger("DeviceManager").info("syncInitCP");
        }
    }
    
    private synchronized void clearControlPointService()
    {
    	controlPointService = null;
    }

    public final SoundManager getSoundManager()
    {
        if (soundManager == null)
        {
            initSoundManager();
        }
        return soundManager;
    }

    private synchronized void initSoundManager()
    {
        if (soundManager == null)
        {
            soundManager = new SoundManager();
        }
    }
    
    /**
     * Calling this again does nothing once soundManager is null.
     */
    public final synchronized void releaseSoundManager()
    {
		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}
    }
    
    /**
     *  启动设备
     */
    public final void startDevice(final ResultCallback listener) {
    	// A second startDevice while one is still running is logged and ignored.
    	if (started) {
			LoggerFactory.getLogger("DeviceManager").warn("device is already started!");
			return;
		}
		started = true;
		if (instance == null) {
			initInstance();
		}
		
		// getDeviceService creates the service if needed; when it is not running, a devStarting
		// left set by an earlier failed start is cleared here, so startServices can go on.
		if(!instance.getDeviceService().isRunning()){
			devStarting = false;
		}
	
        // The MAC address is set before services start on the background thread.
        String mac = NetUtils.getWifiMacAddress(WTApplication.getInstance());
        ShareFileManager.getInstance().setMacAddress(mac);
        
        // Cleared before StartDeviceTask runs: startServices starts nothing while it is set.
        instance.setExiting(false);
        //启动服务
        new Thread(new StartDeviceTask(this, listener)).start();

		// 监听wifi状态
		if (wifiReceiver == null) {
			if (wifiReceiver == null) {
				wifiReceiver = new WifiStateReceiver(this);
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			WTApplication.getInstance().registerReceiver(wifiReceiver, filter);
		}

		if (instance == null) {
			initInstance();
		}
		
		// Cleared right after the start thread is launched, so it does not wait for the services
		// to come up.
		started = false;
    }
    
    /**
     * Runs under the lock, as stopServices does, so a stop never overlaps a start. Once exit has
     * begun (exiting set), a start still on its way starts nothing.
     */
    final synchronized void startServices()
    {
    	try
        {
            if (exiting) {
                return;
            }
            boolean isOk = false;
            // The network counts as usable when Wi-Fi is connected or the hotspot is on; services
            // then start only if the current SSID is not the one excluded below.
            if (NetworkUtils.isWifiConnected(WTApplication.getInstance()) 
            		|| NetUtils.isHotspotEnabled(WTApplication.getInstance())
            	   )
            {
                isOk = true;
            }
            if(isOk && !"CMCC".equals(NetUtils.getCurrentSsid(WTApplication.getInstance()))){//如果当前网络有效且不是运营的wifi,则启动服务
            	// Returns while another start is in progress, or after a failed start left the
            	// flag set.
            	if (devStarting)
                {
                    LoggerFactory.getLogger("DeviceManager").warn("device is already started!");
                    return;
                }
                devStarting = true;
               
                if(deviceService == null){
                    initDeviceService();
                }
                // Each service starts only if it is not already running, so a repeated call starts
                // only what is missing.
                if(!deviceService.isRunning()){
                	if(deviceService == null){
                        initDeviceService();
                    }
                	deviceService.start();
                	
                    LoggerFactory.getLogger("DeviceManager").info("start dev.");
                }
                
                if(controlPointService == null){
                    initControlPointService();
                }
                if(!controlPointService.getRunning()){
                	if(controlPointService == null){
                    	initControlPointService();
                    }
                	controlPointService.start();
                	
                    LoggerFactory.getLogger("DeviceManager").info("start cp.");
                }
                
                // Saved as the baseline that onApChanged and onBackupPlanChanged compare the
                // current BSSID against.
                lastBssid = NetUtils.getWifiBssid(WTApplication.getInstance());
                
                if(cloudDiscoverManager == null){
                    initCloudDiscoverManager();
                }
                
                cloudDiscoverManager.start();
                
                //获取设备列表
                DeviceManager.getInstance().searchAllUnicast();
               devStarting = false;	
            }
            else{//如果wifi无效
            	LoggerFactory.getLogger("DeviceManager").info("network not ok or cmcc.");
            }
            
        }
        catch (Exception ex)
        {
            LoggerFactory.getLogger("DeviceManager").warn(Log.getStackTraceString(ex));
        }
    }
    
    /**
     * shutDown
     */
    public final void stopDevice()
    {
        try
        {
			// A failed unregister is only logged; the listener is still cleared, so a broadcast
			// arriving late calls nothing here.
			if (wifiReceiver != null) {
				try {
					WTApplication.getInstance().unregisterReceiver(wifiReceiver);
				} catch (Exception ex) {
					LoggerFactory.getLogger("DeviceManager").warn(
							Log.getStackTraceString(ex));
				}
				wifiReceiver.clearListener();
				wifiReceiver = null;
			}
			
			lastBssid = null;
			
			//停止查找
            DeviceDiscoverHelper.stopSearch();

            if (cloudDiscoverManager == null)
            {
                initCloudDiscoverManager();
            }
            // The task gets the CloudDiscoverManager and runs on the long-operation
            // queue.
            // The closing screen's onDestroy shuts the queues down (TaskQueue.shutdownAll) at the
            // same moment, and execute then throws; the catch keeps the services below stopping.
            try {
                TaskQueue.getLongOperationQueue().execute(new DelNodeTask(cloudDiscoverManager));
            } catch (Exception ex) {
                LoggerFactory.getLogger("DeviceManager").warn(Log.getStackTraceString(ex));
            }
			
            //停止服务
            stopServices();
            
			ShareFileManager.releaseInstance();
			DeviceCreator.clearDevices();
			DeviceManager.getInstance().clearDevices();
			DeviceManager.getInstance().clearDisconnected();
			DeviceManager.getInstance().setHandler(null);
        
            if (cloudDiscoverManager == null)
            {
                initCloudDiscoverManager();
            }
            cloudDiscoverManager.clearNodes();
            
            if (cloudDiscoverManager == null)
            {
                initCloudDiscoverManager();
            }
            cloudDiscoverManager.stop();
            
            if (cloudDiscoverManager == null)
            {
                initCloudDiscoverManager();
            }
            cloudDiscoverManager.setHandler(null);
            
            // When not muted, the sound manager is created if needed, released and dropped, so the
            // next getSoundManager builds a new one.
            if(!DeviceConfig.getInstance().isMute()){
				if (soundManager == null) {
					initSoundManager();
				}
				soundManager.release();
				
				releaseSoundManager();
			}
        }
        catch (Exception ex)
        {
            LoggerFactory.getLogger("DeviceManager").warn(Log.getStackTraceString(ex));
        }
    }

    /**
     * 停止上传服务、UPNP服务等
     */
    final synchronized void stopServices()
    {
       if (deviceService != null){
    	   // Calls stop again every 100 ms until it returns true, holding the lock the whole time,
    	   // so startServices and every other synchronized method wait meanwhile; an interrupt is
    	   // only logged and the retries go on.
    	   while(true){
    		   if (deviceService == null)
    	       {
    	           initDeviceService();
    	       }
    	       if(deviceService.stop()){
    	    	   break;
    	       }
    	       try{
                   Thread.sleep(100);
               }
               catch (InterruptedException ex){
                   LoggerFactory.getLogger("DeviceManager").warn(Log.getStackTraceString(ex));
               }
    	   }
    	   
    	   // Dropped after the stop, so the next start creates a new TransferDevice and
    	   // isDeviceServiceStopped returns true.
    	   clearDeviceService();
    	   
    	   LoggerFactory.getLogger("DeviceManager").info("dev stop.");
       }
       
       if(controlPointService != null){
    	   // Same retry loop for the control point, with the same 100 ms pause and the lock still
    	   // held.
    	   while(true){
    		   if (controlPointService == null)
   	    	   {
   	    	       initControlPointService();
   	    	   }
    		   if(controlPointService.stop()){
    	    	   break;
    	       }
    		   try{
                   Thread.sleep(100);
               }
               catch (InterruptedException ex){
                   LoggerFactory.getLogger("DeviceManager").warn(Log.getStackTraceString(ex));
               }
    	   }
    	   
    	   LoggerFactory.getLogger("DeviceManager").info("cp stop.");
    	   
    	   clearControlPointService();
       }
       
       
       // Device lists and cloud nodes are cleared even when neither service existed.
       DeviceCreator.clearDevices();
       DeviceManager.getInstance().clearDevices();
       DeviceManager.getInstance().clearDisconnected();
       
       if (cloudDiscoverManager == null)
       {
           initCloudDiscoverManager();
       }
       cloudDiscoverManager.clearNodes();
       
       if (cloudDiscoverManager == null)
       {
           initCloudDiscoverManager();
       }
       cloudDiscoverManager.stop();
       
       // A PingSearcher is created if none exists, only so it can be stopped, cleared and dropped.
       if (pingSearcher == null)
       {
    	   initPingSearcher();
       }
       pingSearcher.stop();
       
       if (pingSearcher == null)
       {
    	   initPingSearcher();
       }
       pingSearcher.clearHosts();
       clearPingSearcher();
       
       // clear data
       lastBssid = "";
       // Both flags are cleared, so the next startDevice and startServices are not turned away.
       started = false;
       devStarting = false;
    }
    
    //wifi listener
	@Override
	public final void onWifiEnabled() {
		LoggerFactory.getLogger("DeviceManager").info("onWifiEnable");
	}
	
	@Override
	public final void onWifiDisabled() {
		LoggerFactory.getLogger("DeviceManager").trace("onWifiDisable");
		// Wi-Fi switched off leads to shutDown, which does nothing while the hotspot is on.
		shutDown();
	}

	/**
	 * A non-empty lastBssid followed by an empty BSSID shuts down. A different non-empty BSSID
	 * restarts. A null lastBssid does neither.
	 */
	public final void onBackupPlanChanged() {
		DeviceConfig dc = DeviceConfig.getInstance();
        String curBssid = NetUtils.getWifiBssid(WTApplication.getInstance());
        // getWifiBssid must not return null here. Example: lastBssid "x" with an empty current
        // value shuts down, and lastBssid "x" with current "y" restarts.
        if (curBssid.equals("") && lastBssid != null && !lastBssid.equals("")) {//从有网络变为无网络
        	LoggerFactory.getLogger("DeviceManager").info("BuckupPlan:shutDown");
        	shutDown();
        }
        else if (!curBssid.equals("") && lastBssid != null && !lastBssid.equals(curBssid)) {//有网络发生到有网络，且ssid不同
        	LoggerFactory.getLogger("DeviceManager").info("BuckupPlan:restart");
        	restart();
        }
	}

	@Override
	public final void onApChanged(Intent intent)
	{
		String statusMsg = "onApChanged " + intent.toString();
        LoggerFactory.getLogger("DeviceManager").info(statusMsg);
        // Without this extra the change cannot be judged, so the method logs it and returns below.
        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
       
        String curBssid = NetUtils.getWifiBssid(WTApplication.getInstance());
        String dashedBssid = "";
        if (curBssid != null)
        {
        	// The current BSSID is compared with lastBssid after colons are replaced by dashes.
        	// For example, "12:34" becomes "12-34", and a restart happens when lastBssid is
        	// anything other than "12-34".
        	dashedBssid = curBssid.replaceAll(":", "-");
        }
        if (netInfo == null)
        {
			LoggerFactory.getLogger("DeviceManager").info("NetworkInfo is null.");
			return;
        }
        //有连接状态
        if (netInfo.isConnected())
        {
            statusMsg = "wifi ap changed.connect";
            LoggerFactory.getLogger("DeviceManager").info(statusMsg);
            //如果和上次保存记录的ssid不同，则重启一下服务
			if (curBssid != null && lastBssid != null
					&& !lastBssid.equals(dashedBssid)) {
				restart();
			}
        }
        else if (!netInfo.isConnectedOrConnecting()){//未连接也未连接中的状态
            statusMsg = "wifi ap changed.disconnect";
            LoggerFactory.getLogger("DeviceManager").info(statusMsg);
            
            shutDown();
        }
	}
	/**
	 * 重启
	 */
	private void restart() {
		// Skipped while a start is in progress; the RestartTask gets no listener.
		if (!devStarting) {
			LoggerFactory.getLogger("DeviceManager").info("restart");
			new Thread(new RestartTask(this, null)).start();
		}
	}
    
    /**
     *  shutdown
     */
    public final void shutDown()
    {
        // While the hotspot is on, the services keep running, since startServices also accepts the
        // hotspot as a usable network.
        if (NetUtils.isHotspotEnabled(WTApplication.getInstance()))
        {
            return;
        }
        LoggerFactory.getLogger("DeviceManager").info("shutDown");
        // Stopping runs on a new thread because stopServices may retry and wait on the lock, which
        // would block the caller, here the broadcast callback.
        new Thread(new StopServicesTask(this)).start();
    }
}
