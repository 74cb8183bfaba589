/*
 * Finds reachable hosts on the local IPv4 subnet by probing each candidate address in turn. scan
 * builds the address list from a fixed /24 around the device's own address when a hotspot is on,
 * or from the Wi-Fi DHCP address and netmask otherwise. It then skips local addresses and known
 * devices and probes the rest with a 50 ms isReachable call. Each host that answers is recorded
 * and handed to a PingTask on the long-operation queue. The volatile scanning flag stops
 * overlapping scans and lets stop, which is not synchronized, end a running loop after the current
 * address.
 */
package com.qq.wifi_transfer.wt.device;

import android.net.DhcpInfo;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;

import java.net.InetAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * 使用Reachable的ping搜索
 */
public final class PingSearcher {
	
	private volatile boolean scanning = false;
	
	private List<InetAddress> reachableHosts = new ArrayList<InetAddress>();
	
	public final synchronized void scan() {
		if (!this.scanning) {
			this.scanning = true;
			List<String> hostAddresses = null;
			// 热点环境下的扫描
			if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
				int ownAddress = (int) ipToLong(NetworkUtils.getIpAddress());
				int ownMask = (int) ipToLong("255.255.255.0");
				long start = ownAddress&ownMask;
				int hostCount = PingSearcher.getHostCount();
				hostAddresses = new ArrayList<String>();
				// For a /24 mask getHostCount gives 255, so i runs from 1 to 254, which covers .1
				// to .254 and skips the network and broadcast addresses.
				for (int i = 1; i <= hostCount - 1; i++) {
					hostAddresses.add(NetUtils.formatIpv4(start + i));
				}
			} else {
				DhcpInfo di = WTApplication.getInstance().getWifiManager().getDhcpInfo();
				hostAddresses = PingSearcher.listHostAddresses(di.ipAddress, di.netmask, di.gateway);
			}
			String ip = null;
			// The flag is re-read on each iteration, so a call to stop ends the scan before the
			// next address.
			for (int i = 0; (i < hostAddresses.size()) && this.scanning; i++) {
				ip = hostAddresses.get(i);
				try {
					InetAddress ia = InetAddress.getByName(ip);
					// 排除自身
					if (!NetUtils.getLocalIpv4Addresses().contains(ip)) {							
						// 排除已入列表设备
						if (DeviceUtils.findDeviceByHost(ip) != null) {
							LoggerFactory.getLogger("PingSearcher").info("ping:dev:" + ip + " exist.");
						} else {
							// Blocks for up to 50 ms per address, so a /24 scan of unreachable
							// hosts takes about 254 × 50 ms, roughly 13 s, on the calling thread.
							if (ia.isReachable(50)) {
								LoggerFactory.getLogger("PingSearcher").info("ping:" + ip + " succ.");
								if (!this.reachableHosts.contains(ia)) {
									this.reachableHosts.add(ia);
								}
								// Device creation runs on the long-operation queue, so the probe
								// loop does not wait for it.
								TaskQueue.getLongOperationQueue().execute(new PingTask(this, ip));
							} else {
								LoggerFactory.getLogger("PingSearcher").info("ping:" + ip + " fail.");
							}
						}
					}
				} catch (Exception e) {
					LoggerFactory.getLogger("PingSearcher").warn(android.util.Log.getStackTraceString(e));
				}
			}
			// Cleared even after stop, so a later call to scan can start again.
			this.scanning = false;
		}
	}
	
	public final void stop() {
		this.scanning = false; 
	}
	
	public final void clearHosts() {
		this.reachableHosts.clear();
	}
	
    /**
     * 获取可容纳的最大主机数量，包括网关
     * @return 可容纳的最大主机数量，包括网关；出错时为0
     */
    public static int getHostCount() {
    	try {
    		int dhcpMask = 0;
    		if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
    			dhcpMask = (int) NetUtils.toNetworkOrder((int) ipToLong("255.255.255.0"));
    		} else {
        		DhcpInfo di = WTApplication.getInstance().getWifiManager().getDhcpInfo();
        		dhcpMask = di.netmask;
    		}
	        // When any step throws, this falls through to return 0, and scan's loop then lists no
	        // addresses.
	        return PingSearcher.maskToHostCount(PingSearcher.bitLength(dhcpMask));
    	} catch (Exception e) {
    		LoggerFactory.getLogger("PingSearcher").warn(android.util.Log.getStackTraceString(e));
    	}
    	return 0;
    }

	private static List<String> listHostAddresses(int address, int mask, int gateway)
	{
		//1 得到 ip 地址和子网掩码地址
		long theAddress = NetUtils.toNetworkOrder(address);
		// The DHCP ints are converted with NetUtils.toNetworkOrder before masking, so
		// networkAddress + i steps through the last octet.
		long theMask = NetUtils.toNetworkOrder(mask);
		//2 得到网络地址
		long networkAddress = theAddress & theMask;
		//3 格式化网关地址
		String gatewayAddress = NetUtils.formatIpv4(NetUtils.toNetworkOrder(gateway));

		//4 取得 以 networkAddress 为基地址的所有可用地址
		int bitsLength = PingSearcher.bitLength(mask);
		// bitLength is given the raw DhcpInfo mask, not theMask.
		int hostCount = PingSearcher.maskToHostCount(bitsLength);
		List<String> result = new ArrayList<String>();
		for (int i = 1; i <= hostCount - 1; i++)
		{
			result.add(NetUtils.formatIpv4(networkAddress + i));
		}
		return result;
	}

	/**
	 * Sums 2^0 through 2^(h-1), where h is 32 - maskBits, giving 2^h - 1; for example, 24 mask
	 * bits give 255.
	 */
	private static int maskToHostCount(int maskBits) {
        int result = 0;
	    for(int i = 0; i < 32-maskBits; i++)
	        result += Math.pow(2, i);
	    		
	    return result;
	}

	/** 
     * 获取整数在计算机中的二进制长度 
     * @param address 整数结果 
     * @return 二进制长度 
     */  
    private static int bitLength(int address) {  
    	// Counts right shifts until the value reaches zero; a zero or negative int gives 0 because
    	// the loop never runs.
    	long l = address;
    	int count=0;
    	if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
    	{
	    	while (l > 0) { 
	            count = count + 1; 
	            l = l >> 1; 
	        } 
    	}
    	else
    	{
    		l = NetUtils.toNetworkOrder(address);//转换成网络字节序
    		while (l > 0) { 
	            count = count + 1; 
	            l = l >> 1; 
	        } 
    	}
    	
        return count; 
    }
	
    /**
     * Returns 0 for a null or empty string, fewer than four dot-separated parts, or any part that
     * fails to parse.
     */
    private static long ipToLong(String strIp) {
    	long result = 0;
    	if (strIp != null && !strIp.equals("")) {
        	try {
	            String[] ip = strIp.split("\\.");
	            if (ip != null && ip.length >= 4) {
	            	long a = Long.valueOf(ip[0]);
	            	long b = Long.valueOf(ip[1]);
	            	long c = Long.valueOf(ip[2]);
	            	long d = Long.valueOf(ip[3]);
	                result = (a << 24) + (b << 16) + (c << 8) + d;
	            }        		
        	} catch (Exception e) {
        		LoggerFactory.getLogger("PingSearcher").warn(android.util.Log.getStackTraceString(e));
        	}
    	}
        return result;
    }
}
