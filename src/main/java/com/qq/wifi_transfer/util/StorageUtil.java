/*
 * Reports external-storage state and free space and collects candidate external storage mount
 * points. getWritableExternalPaths first asks StorageManager for volume paths through reflection
 * and, if that yields nothing, falls back to parsing vold-style fstab files; either way, the
 * candidates are filtered down to readable, writable directories with a storage-like name. The
 * primary external path is computed once and cached in a static field that getExternalStoragePath
 * and getExternalAvailableSize share.
 */
package com.qq.wifi_transfer.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public final class StorageUtil {

	private static String externalPath = null;

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static String getExternalStoragePath() {
		if (StorageUtil.externalPath == null) {
			StorageUtil.externalPath = Environment
					.getExternalStorageDirectory().getAbsolutePath();
		}
		return StorageUtil.externalPath;
	}

	/**
	 * Returns -1 unless storage is mounted read-write or read-only; otherwise returns available
	 * blocks times block size, with both held as long so the product cannot overflow int.
	 */
	public static long getExternalAvailableSize() {
		if (isExternalStorageAvailable() == false) {
			return -1;
		} else {
			if (StorageUtil.externalPath == null) {
				StorageUtil.externalPath = Environment
						.getExternalStorageDirectory().getAbsolutePath();
			}
			StatFs stat = new StatFs(StorageUtil.externalPath);
			long blocks = stat.getAvailableBlocks();
			long size = stat.getBlockSize();
			return (blocks * size);
		}
	}

	/**
	 * @return available size in bytes, -1 if path does not exist
	 */
	public static long getAvailableSize(String path) {
		File file = new File(path);
		if (file.exists() == false) {
			return -1;
		} else {
			StatFs stat = new StatFs(path);
			// Both factors are cast to long before multiplying: 2,000,000 blocks of 4096 bytes is
			// 8,192,000,000, beyond int range.
			long size = (long) stat.getAvailableBlocks()
					* (long) stat.getBlockSize();
			return size;
		}
	}

	/**
	 * Collects mount points from fstab-style lines that start with "dev_", taking the third
	 * space-separated field and keeping it only if that path exists, e.g. "dev_mount sdcard
	 * /mnt/sdcard auto" gives /mnt/sdcard. A missing or unreadable file gives an empty list.
	 */
	private static List<String> parseMountPoints(String path) {
		List<String> list = new ArrayList<String>();
		File fstab = new File(path);
		if (fstab.exists() && fstab.canRead()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(
						fstab))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("dev_")) {
						// The split is on single spaces, so runs of spaces or tabs produce empty
						// or merged fields and move the mount point away from index 2.
						String[] strs = line.split(" ");
						if (strs.length >= 3) {
							File mp = new File(strs[2]);
							if (mp.exists()) {
								list.add(strs[2]);
							}
						}
					}
				}
			} catch (FileNotFoundException ve) {
				LoggerFactory.getLogger("StorageUtil").debug(ve.getMessage());
			} catch (IOException ve) {
				LoggerFactory.getLogger("StorageUtil").debug(ve.getMessage());
			}
		}
		return list;
	}

	/*
	 * Volume paths are only queried through StorageManager on SDK 9 and above
	 */
	private static String[] queryVolumePaths(Context context) {
		String[] paths = null;
		if (Build.VERSION.SDK_INT < 9) {
			return null;
		}
		StorageManager sm = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			// getVolumePaths is called through reflection
			Method m = sm.getClass().getMethod("getVolumePaths");
			// Any reflection failure below is logged and yields null, which makes
			// getWritableExternalPaths fall back to fstab parsing.
			paths = (String[]) m.invoke(sm);
		} catch (NoSuchMethodException e) {
			LoggerFactory.getLogger("StorageUtil").info(e.getMessage());
			paths = null;
		} catch (IllegalArgumentException e) {
			LoggerFactory.getLogger("StorageUtil").warn(
					Log.getStackTraceString(e));
			paths = null;
		} catch (IllegalAccessException e) {
			LoggerFactory.getLogger("StorageUtil").warn(
					Log.getStackTraceString(e));
			paths = null;
		} catch (InvocationTargetException e) {
			LoggerFactory.getLogger("StorageUtil").warn(
					Log.getStackTraceString(e));
			paths = null;
		}
		return paths;
	}

	/**
	 * Returns null only when both the StorageManager query and all three fstab files give nothing;
	 * if candidates exist but none pass the filter, it returns an empty array instead.
	 */
	public static String[] getWritableExternalPaths(Context context) {
		String[] paths = queryVolumePaths(context);
		if (paths == null || paths.length == 0) {
			/*
			 * SDK Version < 9 or failed to get mount points
			 */
			List<String> eps = new ArrayList<String>();
			// The results of the three files are concatenated without removing duplicates.
			eps.addAll(parseMountPoints("/etc/vold.fstab"));
			eps.addAll(parseMountPoints("/etc/internal_sd.fstab"));
			eps.addAll(parseMountPoints("/etc/external_sd.fstab"));
			paths = new String[eps.size()];
			eps.toArray(paths);
			if (paths.length == 0) {
				return null;
			}
		}
		List<String> lst = new ArrayList<String>(2);
		for (String p : paths) {
			boolean okay = false;
			if (p != null) {
				File f = new File(p);
				// Only the last path segment is tested, case-insensitively: /storage/sdcard1
				// passes through "sdcard1", while /mnt/media_rw does not.
				String name = f.getName().toLowerCase();
				if (f.canRead() && f.canWrite() && // r/w
						(name.contains("sdcard") || name.contains("ext") || name
								.contains("storage")))
				{
					okay = true;
				}
			}
			if (okay) {
				lst.add(p);
			}
		}
		String[] ret = new String[lst.size()];
		lst.toArray(ret);
		return ret;
	}
}
