/*
 * File and media helpers: extracting a file extension, creating missing parent folders, decoding a
 * bitmap at reduced colour depth, copying a file, asking the media scanner to index new images and
 * videos, and checking whether a photo album folder still exists. queryBucketPath and
 * isAlbumExists work as a pair: an album id is resolved through the MediaStore images table to the
 * folder of one of its images, and that folder is then tested on disk. Most failures are logged
 * through SLF4J and turned into null or false results rather than thrown.
 */
package com.qq.wifi_transfer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.LoggerFactory;

public final class MediaFileUtils {

	private static String[] sdcardPaths = { "/sdcard" };

	private static String[] extensionGroups[] = {
			{ "doc", "docx" },
			{ "xls", "xlsx" },
			{ "ppt", "pptx" },
			{ "html", "htm" },
			{ "chm" },
			{ "flv", "swf", "fla" },
			{ "aac", "mp3", "wma", "amr", "pcm", "wave" },
			{ "mp4", "3gp", "rm", "rmvb", "avi" }, { "pdf" },
			{ "zip", "rar", "7z" }, { "txt", "log", "ini" } };

	private static String[] imageExtensionList = { "jpeg", "jpg", "gif", "png",
			"bmp" };

	/**
	 * Returns the text after the last dot, or dft when there is none to take: "a.tar.gz" gives
	 * "gz", while ".profile" (dot at index 0), "notes." (dot last), "" and null all give dft.
	 */
	public static String extensionOrDefault(String filename, String dft) {
		String txt = dft;
		if (filename != null && filename.length() > 0) {
			int idx = filename.lastIndexOf('.');
			if (idx > 0 && idx < filename.length() - 1) {
				txt = filename.substring(idx + 1);
			}
		}
		return txt;
	}

	/**
	 * Makes sure the parent directory of filePath exists but does not create the file itself; the
	 * returned File may still be absent on disk.
	 */
	public static File createFileWithParents(String filePath) {
		File file = new File(filePath);
		File parentFile = new File(file.getAbsolutePath().substring(0,
				file.getAbsolutePath().lastIndexOf(File.separator)));
		if (!parentFile.exists()) {
			// Recursion climbs until it finds an existing ancestor, and mkdirs then creates each
			// level on the way back down.
			createFileWithParents(parentFile.getPath());
			parentFile.mkdirs();
		}

		return file;
	}

	/**
	 * 从输入流中解码位图
	 */
	public static Bitmap decodeBitmap(InputStream stream) {
		Bitmap bitmapResult = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory for
		// opaque images.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		try {
			bitmapResult = BitmapFactory.decodeStream(stream, null, opt);
		} catch (OutOfMemoryError e) {
			System.gc();
			LoggerFactory.getLogger("Utils").error(
					"readBitmap OutOfMemoryError");
		}

		return bitmapResult;
	}

	/**
	 * Copies src to dst, creating dst's parent folders; returns false if
	 * reading, writing or closing fails.
	 */
	public static boolean copyFile(File src,File dst){

		BufferedInputStream bis = null;
		FileInputStream fis = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		boolean ret = true;

		// getParentFile() is dereferenced here, so dst must have a parent path component.
		if (!dst.getParentFile().exists()) {
			dst.getParentFile().mkdirs();
		}

		// Copies in 5 KB chunks, flushing each chunk straight after writing it.
		byte[] buffer = new byte[5*1024];
		int count = 0;
		try {
			fis = new FileInputStream(src);
			bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(dst);
			bos = new BufferedOutputStream(fos);

			while ((count = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
				bos.flush();
			}
		} catch (IOException e) {
			LoggerFactory.getLogger("Utils").warn(Log.getStackTraceString(e));
			ret = false;
		} finally {
			// Each close has its own try block, so a failure closing one stream does not skip
			// closing the others.
			try {
				if (bis != null) bis.close();
			} catch (IOException e) {
				LoggerFactory.getLogger("Utils").warn(Log.getStackTraceString(e));
				ret = false;
			}
			try {
				if (bos != null) bos.close();
			} catch (IOException e) {
				LoggerFactory.getLogger("Utils").warn(Log.getStackTraceString(e));
				ret = false;
			}
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
				LoggerFactory.getLogger("Utils").warn(Log.getStackTraceString(e));
				ret = false;
			}
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
				LoggerFactory.getLogger("Utils").warn(Log.getStackTraceString(e));
				ret = false;
			}
		}
		return ret;
	}

	public static void scanMediaFile(Context context, File file) {
		String ext = FileUtils.getFileExtension(file.getName());
		// getInstance fills FileIcons' static sets; without this call, both checks below would be
		// false in a process where nothing else had created the instance.
		FileIcons.getInstance();
		// We only scan media file.
		if (FileIcons.isImageExtension(ext)
				|| FileIcons.isVideoExtension(ext)) {
			Uri uri = Uri.fromFile(file);
			// The broadcast asks the system media scanner to index this single file so that it
			// shows up in MediaStore queries.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Finds the directory of the first image whose bucket id equals bucketID, e.g. a row with data
	 * /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera/ with the trailing slash. Returns null
	 * for a null id, no matching row, a null cursor or any exception.
	 */
	private static String queryBucketPath(ContentResolver cr, String bucketID) {
		if (bucketID == null) {
			return null;
		}

		final String[] projection = new String[] { MediaStore.Images.Media.BUCKET_ID, // 0
				MediaStore.Images.Media.DATA // 1(带有文件名的全路径)
		};
		final String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
		final String[] selectionArgs = new String[] { bucketID };

		String result = null;
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, selection, selectionArgs, null);
			if (cursor == null) {
				return null;
			}
			// Rows with a null path or no slash are skipped; the loop stops at the first usable
			// one.
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				if (path != null) {
					int idx = path.lastIndexOf("/");
					if (idx >= 0) {
						result = path.substring(0, idx + 1);
						break;
					}
				}
			}
		} catch (Exception e) {
			LoggerFactory.getLogger("Utils").warn(Log.getStackTraceString(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * The id is compared with the hashCode of the lowercased DCIM path, widened to long, so it
	 * matches only when the caller derived the id the same way; any other id is resolved through
	 * queryBucketPath.
	 */
	public static boolean isAlbumExists(ContentResolver cr, long id) {
		boolean ret;
		if (id == Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath().toLowerCase()
				.hashCode()) {
			// the DCIM album is checked directly on disk
			ret = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).exists();
		} else {
			String bid = queryBucketPath(cr, String.valueOf(id));
			// A null or blank folder means no image in that bucket was found, and the album counts
			// as missing.
			if (bid != null && !bid.trim().equals("")) {
				ret = new File(bid).exists();
			} else {
				ret = false;
			}
		}
		return ret;
	}
}
