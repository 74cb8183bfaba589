/*
 * Opens URL connections to a resolved IP address while sending the original host name in the Host
 * header. Hosts written as four dot-separated groups of digits are used as they are. Other hosts
 * are resolved through DnsMain for the current network class, and the first returned address
 * replaces the host name. If no address comes back, the connection falls back to the host name.
 */
package com.qq.wifi_transfer.util;

import com.qq.wifi_transfer.WTApplication;
import com.tencent.open.base.dns.DnsMain;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.slf4j.LoggerFactory;

public final class HostHeaderStreamHandler extends URLStreamHandler
{
  @Override
  protected URLConnection openConnection(URL url) throws IOException
  {
    String oldHost = url.getHost();
    URL u = null;
    if (url.getHost().matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"))
    {
      u = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile());
    }
    else
    {
      InetAddress[] ip = DnsMain.getBetterHostByName(url.getHost(), 15000L,
          NetworkUtils.classifyNetwork(WTApplication.getContext()));
      if (ip != null && ip.length > 0)
      {
        LoggerFactory.getLogger("DnsUtils").info(
            url.getHost() + " use ip address:" + ip[0].getHostAddress());
        u = new URL(url.getProtocol(), ip[0].getHostAddress(), url.getPort(), url.getFile());
      }
      else
        u = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile());
    }

    // 以解析出的地址连接，Host 头保留原始域名
    URLConnection urlconn = u.openConnection();
    // The rebuilt URL has no handler attached, so openConnection uses the protocol's default
    // handler and does not come back into this class.
    urlconn.setRequestProperty("Host", oldHost);
    return urlconn;
  }

}
