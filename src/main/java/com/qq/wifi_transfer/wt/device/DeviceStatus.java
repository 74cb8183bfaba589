/*
 * Holds a colon-separated status string and reads fields from it by position: field 0 as the type,
 * field 1 as the enabled flag, field 3 as the level. buildStatus writes a string in the same
 * four-field layout.
 */
package com.qq.wifi_transfer.wt.device;

import android.util.Log;

import org.slf4j.LoggerFactory;

/**
 * 设备状态
 */
public final class DeviceStatus
{
	
    private String statusText="";
	
	/**
	 * Starts empty, so before the first setStatusText the getters return their defaults: enabled
	 * true, type -1, level 0.
	 */
	private String[] parts=new String[]{};
    
    /**
     * 设置状态
     * @param txt
     */
    public final void setStatusText(String txt)
    {
        // A null text is ignored and the previous text and fields are kept.
        if (txt != null) {
            statusText = txt;
            parts = statusText.split(":");
        }
    }
    
    /**
     * 构建状态信息
     */
    public static String buildStatus(boolean on)
    {
        int t=1;
        int l=1;
        int e=on?1:0;
        // Example: buildStatus(true) gives "1:1:1:1" and buildStatus(false) gives "1:1:0:1"; the
        // flag lands in field 2.
        return ""+t+":"+1+":"+e+":"+l;
    }

    /**
	 * 返回 是否开启
	 */
	public final boolean isEnabled()
	{
		boolean ret = true;
        // Only an exact "0" in field 1 reports disabled; a missing field or any other value counts
        // as enabled.
        if (parts.length>=2) {
            if (parts[1] != null && parts[1].equals("0")) {
                ret = false;
            }
        }
		return ret;
	}

	/**
	 * 返回 状态码
	 * 
	 * @return 错误状态时 返回 -1
	 */
	public final int getType()
	{
		int ret = -1;
		try {
			if (parts.length>0) {
				// A non-numeric field 0 throws, which is logged, and -1 is returned.
				ret = Integer.valueOf(parts[0]);
			}
		} catch (Exception e) {
			LoggerFactory.getLogger("DeviceStatus").warn(Log.getStackTraceString(e));
		}
		
		return ret;
	}

	/**
	 * 返回 电量值
	 * 
	 * @return 错误状态时 返回 0
	 */
	public final int getLevel()
	{
		int ret = 0;
		try {
			// Fewer than four fields gives 0, and so does a non-numeric field 3, after logging.
			if (parts.length >= 4) {
				ret = Integer.valueOf(parts[3]);
			}
		} catch (Exception e) {
			LoggerFactory.getLogger("DeviceStatus").warn(Log.getStackTraceString(e));
		}
		
		return ret;
	}
	
}
