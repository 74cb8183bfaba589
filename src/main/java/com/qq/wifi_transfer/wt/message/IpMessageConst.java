/*
 * Keeps one instance, created when the class loads and returned by getInstance.
 */
package com.qq.wifi_transfer.wt.message;

public final class IpMessageConst
{
	private static final IpMessageConst instance = new IpMessageConst();

	public static IpMessageConst getInstance()
	{
		return instance;
	}
}
