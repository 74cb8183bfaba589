/*
 * Keeps one instance, created when the class loads and returned by getInstance.
 */
package com.qq.wifi_transfer.wt.handler;

public final class ClientConfig
{
	private static final ClientConfig instance = new ClientConfig();

	public static ClientConfig getInstance()
	{
		return instance;
	}
}
