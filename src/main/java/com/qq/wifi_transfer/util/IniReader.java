package com.qq.wifi_transfer.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads KEY=value lines of an ini file, such as CHANNEL=<int> in assets/channel.ini.
 */
public final class IniReader {
	private final Properties properties = new Properties();

	public IniReader(InputStream in) throws IOException {
		properties.load(in);
	}

	/**
	 * Returns the trimmed value, or null when the key is absent.
	 */
	public String getProperty(String key) {
		String value = properties.getProperty(key);
		return value != null ? value.trim() : null;
	}
}
