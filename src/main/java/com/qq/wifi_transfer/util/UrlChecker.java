/*
 * Repairs a URL whose host string still carries a port by rebuilding it with the port split out;
 * other URLs are returned unchanged. A checked MalformedURLException from the rebuild is rethrown
 * unchecked through sneakyThrow.
 */
package com.qq.wifi_transfer.util;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.LoggerFactory;

public final class UrlChecker {
	
	public static URL normalizeUrl(URL url) {
		String host = url.getHost();
		String rmvPort = null;
		// A ':' inside an IPv6 literal's brackets is no port separator.
		int rmvIdx = host.indexOf(':', host.lastIndexOf(']') + 1);
		if (rmvIdx != -1) {
			rmvPort = host.substring(0, rmvIdx);
		}
		if (rmvPort != null) {
			int port = url.getPort();
			if (port == -1) {
				// The port is parsed from the host suffix only when the URL has no explicit port,
				// e.g. host "example.com:8080" yields example.com and 8080; a non-numeric suffix
				// throws NumberFormatException.
				port = Integer.valueOf(host.substring(rmvIdx + 1));
			}
			LoggerFactory.getLogger("URLChecker").debug(
					"url is not initilized correctly, so re-create it");
			try {
				url = new URL(url.getProtocol(), rmvPort, port, url.getFile());
			} catch (MalformedURLException e) {
				throw UrlChecker.<RuntimeException>sneakyThrow(e);
			}
		}
		return url;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the cast is unchecked and the
		// original exception passes through unchanged; the RuntimeException return type only lets
		// the caller write throw.
		throw (T) thrown;
	}
}
