/*
 * Keeps one instance, created when the class loads and returned by getInstance.
 */
package com.qq.wifi_transfer.wt.handler;

public final class ActionHost
{
	private static final ActionHost instance = new ActionHost();

	public static ActionHost getInstance()
	{
		return instance;
	}
}
