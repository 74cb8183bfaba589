/*
 * Keeps a single shared HostHeaderStreamHandler that callers can pass as the stream handler when
 * building URLs.
 */
package com.qq.wifi_transfer.util;

import java.net.URLStreamHandler;

public final class DnsUtils
{
  public static final URLStreamHandler handler = new HostHeaderStreamHandler();

  public static URLStreamHandler getHandler()
  {
    return handler;
  }

}
