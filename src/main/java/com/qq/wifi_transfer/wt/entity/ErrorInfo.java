package com.qq.wifi_transfer.wt.entity;

/**
 * 用于在thread之间传递错误信息
 */
public final class ErrorInfo
{
	/**
	 * 错误码
	 */
	public int code;
	/**
	 * 错误描述
	 */
	public String message;
}
