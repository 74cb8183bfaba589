/*
 * Reads a media file's duration in milliseconds through android.media.MediaMetadataRetriever,
 * reached only by reflection. A static initializer looks up the class, its setDataSource,
 * extractMetadata and release methods and the METADATA_KEY_DURATION constant once. If any lookup
 * fails, the whole feature is marked unavailable. extractDurationMillis then creates a new
 * retriever on each call and invokes those handles.
 */
package com.qq.wifi_transfer.helper;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实现 android.media.MediaMetadataRetriever 的相关功能，但以反射的方式实现。
 */
public final class MediaMetadataReflector {
	private static Class<?> retrieverClass;
	private static Method setDataSourceMethod;
	private static Method extractMetadataMethod;
	private static Method releaseMethod;
	private static int durationKey;
	private static boolean available = true; // 当前系统是否支持 MediaMetadataRetriever，默认支持。如果支持，则尝试获得其中的相关方法，获取失败则当不支持看待
	
	static {
		try {
			retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
			releaseMethod = retrieverClass.getMethod("release");
			setDataSourceMethod = retrieverClass.getDeclaredMethod("setDataSource", String.class);
			extractMetadataMethod = retrieverClass.getMethod("extractMetadata", new Class<?>[]{int.class});
			Field field = retrieverClass.getField("METADATA_KEY_DURATION");
			field.setAccessible(true);
			durationKey = field.getInt(null);
			field.setAccessible(false);
		} catch (Throwable t) {
			available = false;
			Logger logger = LoggerFactory.getLogger("MediaMetadataRetrieverReflector");
            logger.warn(Log.getStackTraceString(t));
        }
	}
	
	/**
	 * Returns 0 when the feature is unavailable or on any failure, such as an unreadable path, a
	 * null metadata value or text that is not a number; errors are logged, never thrown.
	 */
	public static long extractDurationMillis(String path) {
		long durationMills = 0;
		if (available) {
			try {
				Object retriever = retrieverClass.newInstance();
				setDataSourceMethod.invoke(retriever, path);
				Object ret = extractMetadataMethod.invoke(retriever, durationKey);
				// Release comes before parsing, so a malformed number string still frees the
				// retriever.
				releaseMethod.invoke(retriever);
				durationMills = Long.parseLong(ret.toString());
			} catch (Throwable t) {
				Logger logger = LoggerFactory.getLogger("MediaMetadataRetrieverReflector");
	            logger.warn(Log.getStackTraceString(t));
			} 
		}
		return durationMills;
	}
}
