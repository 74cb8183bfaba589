/*
 * track is a static method with an empty body, so calling it does nothing.
 */
package com.qq.wifi_transfer.wt.handler;

public final class RequestTracker
{
	public static void track()
	{
	}
}
