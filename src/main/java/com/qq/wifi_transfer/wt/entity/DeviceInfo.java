/*
 * Holds one discovered device's identity, reachability and user flags as a mutable bean with plain
 * getters and setters. The copy constructor takes only the identifying fields from another
 * instance. setPinyin keeps pinyin non-null, so callers comparing or sorting by it never meet
 * null. toString lists every field except favorite.
 */
package com.qq.wifi_transfer.wt.entity;

/**
 * 设备信息
 */
public final class DeviceInfo
{
	/**
	 * 设备UDN
	 */
	private String udn;

	/**
	 * 是否在线
	 */
	private boolean online;

	/**
	 * 设备名称
	 */
	private String name;

	/**
	 * 设备地址
	 */
	private String address;

	/**
	 * 设备名称拼音
	 */
	private String pinyin = "";

	/**
	 * 设备类型
	 */
	private int type;

	/**
	 * 设备的能力位
	 */
	private int capability = 0;

	/**
	 * 是否常用设备
	 */
	private boolean favorite = false;

	/**
	 * 是否在发送历史列表
	 */
	private boolean inHistoryList = false;

	public DeviceInfo()
	{
	}

	/**
	 * Copies only udn, name, type and pinyin; address, online, capability, favorite and
	 * inHistoryList keep their defaults. A null argument gives the same state as the no-argument
	 * constructor, with pinyin still the empty string.
	 */
	public DeviceInfo(DeviceInfo info)
	{
		if (info != null)
		{
			this.udn = info.udn;
			this.name = info.name;
			this.type = info.type;
			this.pinyin = info.pinyin;
		}
	}

	public final int getCapability()
	{
		return capability;
	}

	public final void setCapability(int capability)
	{
		this.capability = capability;
	}

	public final String getPinyin()
	{
		return pinyin;
	}

	public final void setPinyin(String pinyin)
	{
		// Null is stored as the empty string, so pinyin is never null and matches the field's
		// initial value.
		if (pinyin == null)
		{
			this.pinyin = "";
		}
		else
		{
			this.pinyin = pinyin;
		}
	}

	public final boolean isFavorite()
	{
		return favorite;
	}

	public final void setFavorite(boolean favorite)
	{
		this.favorite = favorite;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getAddress()
	{
		return address;
	}

	public final void setAddress(String address)
	{
		this.address = address;
	}

	public final int getType()
	{
		return type;
	}

	public final void setType(int type)
	{
		this.type = type;
	}

	public final boolean isOnline()
	{
		return online;
	}

	public final void setOnline(boolean online)
	{
		this.online = online;
	}

	public final String getUdn()
	{
		return udn;
	}

	public final void setUdn(String udn)
	{
		this.udn = udn;
	}

	public final boolean isInHistoryList()
	{
		return inHistoryList;
	}

	public final void setInHistoryList(boolean inHistoryList)
	{
		this.inHistoryList = inHistoryList;
	}

	public final String toString()
	{
		// Output looks like DeviceInfo[udn:...,name:...,...]; null strings print as "null".
		StringBuffer sb = new StringBuffer();
		sb.append("DeviceInfo[");
		sb.append("udn:").append(udn);
		sb.append(",").append("name:").append(name);
		sb.append(",").append("pinyin:").append(pinyin);
		sb.append(",").append("type:").append(type);
		sb.append(",").append("address:").append(address);
		sb.append(",").append("online:").append(online);
		sb.append(",").append("inHistoryList:").append(inHistoryList);
		sb.append(",").append("capability:").append(capability);
		sb.append("]");
		return sb.toString();
	}

}
