/*
 * Stand-in for the Tencent DNS SDK (com.tencent.open.base.dns), which no registry
 * serves: a plain InetAddress lookup in a worker thread, given up after the timeout.
 */
package com.tencent.open.base.dns;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class DnsMain
{
  private static final ExecutorService LOOKUPS = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "DnsMain");
    t.setDaemon(true);
    return t;
  });

  private DnsMain()
  {
  }

  /** The addresses of host, or null when nothing resolves within timeoutMs. netType is not used. */
  public static InetAddress[] getBetterHostByName(String host, long timeoutMs, int netType)
  {
    Future<InetAddress[]> lookup = LOOKUPS.submit(() -> InetAddress.getAllByName(host));
    try
    {
      InetAddress[] found = lookup.get(timeoutMs, TimeUnit.MILLISECONDS);
      return found.length > 0 ? found : null;
    }
    catch (Exception e)
    {
      lookup.cancel(true);
      return null;
    }
  }
}
