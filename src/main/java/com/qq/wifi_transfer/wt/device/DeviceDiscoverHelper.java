/*
 * Probes known devices again by sending unicast searches through UpnpManager's control point, one
 * host at a time with a 300 ms pause after each. searchUpnpDevices walks a copy of DeviceManager's
 * history list, and searchCloudDevices walks a copy of the cloud discovery nodes. A static
 * volatile flag, set by stopSearch and cleared by resetSearch, lets another thread end either loop
 * before the next device. After a stop, resetSearch must run before a new search, or the loop
 * exits at once.
 */
package com.qq.wifi_transfer.wt.device;

import android.util.Log;

import com.qq.wifi_transfer.proto.JsonProto;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * 设备发现查找
 */
public final class DeviceDiscoverHelper {
	/**
	 * Checked once per loop pass, so a stop takes effect before the next device and never
	 * interrupts a probe or a pause already under way.
	 */
	private static volatile boolean stopRequested = false;
    /**
     * 停止单播查找upnp设备
     */
    public final static void stopSearch()
    {
        stopRequested = true;
        LoggerFactory.getLogger("DeviceDiscoverHelper").info("stop");
    }

    /**
     * 重置是否停止查找的状态
     */
    public final static void resetSearch()
    {
        stopRequested = false;
        LoggerFactory.getLogger("DeviceDiscoverHelper").info("reset");
    }

    /**
     * 使用Upnp单播搜索
     */
    public static void searchUpnpDevices()
    {
        // The loop works on a local copy, so its size and indexes stay fixed during the slow walk
        // with pauses.
        List<DeviceInfo> upnpLst = new ArrayList<DeviceInfo>();
        upnpLst.addAll(DeviceManager.getInstance().getHistoryList());
        for (int i = 0; i < upnpLst.size(); i++)
        {
            if (stopRequested)
            {
                LoggerFactory.getLogger("DeviceDiscoverHelper").info("searchUPNPDevices break");
                break;
            }
            
            DeviceInfo dev = upnpLst.get(i);
            // Only devices that DeviceUtils cannot find by UDN are probed, and the 300 ms pause
            // sits inside this branch, so devices already present are passed over with no delay.
            if (DeviceUtils.findDeviceByUdn(dev.getUdn())==null)
            {//udn不存在
                
                try
                {
                    if (dev != null)
                    {
                        String host = dev.getAddress();
                        // Favorite devices and devices with no address are not probed, but they
                        // still cost the 300 ms pause below.
                        if (host != null && !dev.isFavorite())
                        {//调用单播接口
                        	UpnpManager.getInstance().getControlPointService().searchUnicast(host);
                        	
                            String msg = "search offline  upnp dev:" + dev.getName();
                            LoggerFactory.getLogger("DeviceDiscoverHelper").info(msg);
                        }
                    }
                }
                catch (Exception ex)
                {
                    LoggerFactory.getLogger("DeviceDiscoverHelper").warn(Log.getStackTraceString(ex));
                }
                try
                {
                    // sleep is static, so it pauses the calling thread; an interrupt is only
                    // logged, and the loop goes on to the next device.
                    Thread.currentThread().sleep(300);
                }
                catch (Exception ex)
                {
                    LoggerFactory.getLogger("DeviceDiscoverHelper").warn(Log.getStackTraceString(ex));
                }
            }
        }
    }

    /**
     * 使用Cloud单播搜索
     */
    public static void searchCloudDevices()
    {
        // Copy of the cloud node list, so the loop index stays valid while the walk sleeps between
        // nodes.
        List<JsonProto.DisGetListRspMessage.NodeListInfo> cloudLst = new ArrayList<JsonProto.DisGetListRspMessage.NodeListInfo>();
        cloudLst.addAll(UpnpManager.getInstance().getCloudDiscoverManager().getNodes());

        for (int i = 0; i < cloudLst.size(); i++)
        {
            if (stopRequested)
            {
                LoggerFactory.getLogger("DeviceDiscoverHelper").info("searchCloudDevices break");
                break;
            }
            
            JsonProto.DisGetListRspMessage.NodeListInfo dev = cloudLst.get(i);
            if (dev != null)
            {
                try
                {
                    String host = dev.getLocal_ip();
                    // A node is probed only when it has a local IP, DeviceManager knows no device
                    // at that host, and its invisible flag is not 1.
                    if (host != null && DeviceManager.getInstance().findByHost(host) == null)
                    {
                       
                        if (dev.getInvisible()!=1)
                        {
                        	UpnpManager.getInstance().getControlPointService().searchUnicast(host);
                        	
                            String msg = "search cloud dev:" + dev.getLocal_name();
                            LoggerFactory.getLogger("DeviceDiscoverHelper").info(msg);
                        }
                     
                    }
                }
                catch (Exception ex)
                {
                    LoggerFactory.getLogger("DeviceDiscoverHelper").warn(Log.getStackTraceString(ex));
                }
            }
            // Unlike the history loop, this pause runs for every node, including null, skipped and
            // already-known ones. For example, 10 nodes take at least 10 × 300 ms, about 3
            // seconds.
            try
            {
                Thread.currentThread().sleep(300);
            }
            catch (Exception ex)
            {
                LoggerFactory.getLogger("DeviceDiscoverHelper").warn(Log.getStackTraceString(ex));
            }
        }
    }
}
