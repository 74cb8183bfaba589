package com.qq.wifi_transfer.wt.entity;

import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;

/**
 * 发送文件请求
 */
public final class ShareRequest 
{
	/**
	 * 文件对象列表
	 */
	public ShareFileInfoList files;
	/**
	 * 用户目标设备UIN
	 */
	public String uin;
	/**
	 * 用户目标设备UUID
	 */
	public String uuid;
	/**
	 * 请求文件时使用的token
	 */
	public String token;
	/**
	 * http协议端口
	 */
	public int port;
	/**
	 * 设备地址
	 */
	public String host;
}
