/*
 * Builds local paths for received files under a receives folder on external storage, splits file
 * names into extension and base name, and deletes leftover .tdl files from that folder.
 * getReceiveFilePath joins the folder from getReceiveDir with the bare name from toLocalFileName,
 * and clearCache lists that same folder.
 */
package com.qq.wifi_transfer.wt.network;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.slf4j.LoggerFactory;

public final class LocalFileManager {

    /** 下载文件根目录 */
    private static String rootDir = "Tencent/wyFire/";
    /** 推荐接收文件存储目录 */
    private static String receivesDir = rootDir + "receives/";

    /** Rotate image临时缓存目录 */
    private static String rotateCacheDir = rootDir + ".rotate_cache/";
    /** 云闪传图片缓存目录 */
    public static String cacheDir = rootDir + ".cache/";
    /**
     * 云闪传视频缓存目录
     */
    public static String videoCacheDir = rootDir + ".video_cache/";

    public static String getReceiveFilePath(final String fileName) {
        return getReceiveDir() + toLocalFileName(fileName);
    }

    private static String toLocalFileName(String fileName) {
        if (fileName == null) {
            return fileName;
        }
        // Keeps only the text after the last '/' or '\', so "a/b\c.txt" becomes "c.txt" and only a
        // bare name is joined to the receive folder; "." and ".." become "_." and "_..", and null
        // is passed through unchanged.
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        String name = fileName.substring(sep + 1);
        if (name.equals(".") || name.equals("..")) {
            name = "_" + name;
        }
        return name;
    }

    private static String getReceiveDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The branch keeps a single slash between the storage root and receivesDir whether or not
        // the root path already ends in '/'.
        if (dir.endsWith("/")) {
            dir += receivesDir + "/";
        } else {
            dir += "/" + receivesDir + "/";
        }
        return dir;
    }

    public static String getFileExtension(String fileName) {
        String fileExt = "";
        int lastDotPos = fileName.lastIndexOf(".");

        // Text after the last dot, lower-cased: "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz",
        // and a name with no dot gives "".
        if (lastDotPos >= 0) {
            fileExt = fileName.substring(lastDotPos + 1).toLowerCase();
        }

        return fileExt;
    }

    public static String getBaseName(String fileName) {
        String baseName = "";
        int lastDotPos = fileName.lastIndexOf(".");

        // Lower-cases only when a dot is present: "Photo.JPG" gives "photo", while "README" is
        // returned with its case unchanged.
        if (lastDotPos >= 0) {
            baseName = fileName.substring(0, lastDotPos).toLowerCase();
        } else {
            baseName = fileName;
        }

        return baseName;
    }

    public static void clearCache() {
        // Delete cache received data
        String receiveDir = LocalFileManager.getReceiveDir();
        if (receiveDir != null) {
            File dir = new File(receiveDir);
            File[] files = dir.listFiles();
            // listFiles returns null when the folder does not exist, so a missing folder is
            // skipped; only entries directly in the folder are checked, and the .tdl match ignores
            // case.
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file != null) {
                        String absPath = file.getAbsolutePath();
                        if (absPath != null && absPath.toLowerCase().endsWith(".tdl")) {
                            try {

                                // A false return from delete is not logged; only a thrown
                                // exception is.
                                if (file.delete()) {
                                    LoggerFactory.getLogger("LocalFileManager").trace(
                                            "delete cache:" + file.getAbsolutePath());
                                }
                            } catch (Exception e) {
                                LoggerFactory.getLogger("LocalFileManager").warn(
                                        Log.getStackTraceString(e));
                            }
                        }
                    }

                }
            }
        }
    }
}
