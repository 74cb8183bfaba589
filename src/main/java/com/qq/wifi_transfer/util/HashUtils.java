package com.qq.wifi_transfer.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.LoggerFactory;

/**
 * Message digests of text (UTF-8 bytes) as lowercase hex, e.g. 32 characters for MD5.
 */
public final class HashUtils {

	public static String digest(String text, String algorithm) throws NoSuchAlgorithmException {
		byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	/**
	 * Same as digest, but returns null instead of throwing.
	 */
	public static String digestSafe(String text, String algorithm) {
		try {
			return digest(text, algorithm);
		} catch (Exception e) {
			LoggerFactory.getLogger("HashUtils").warn(Log.getStackTraceString(e));
			return null;
		}
	}
}
