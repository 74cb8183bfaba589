/*
 * Downloads the update APK on a background thread, checks its MD5 against the value from the
 * version query, and on success starts installation. Arguments arrive as three strings in the
 * order URL, expected size, save path, as built in VersionUpdateHelper.onButtonClick. Progress
 * flows from HttpDownloader through DownloadProgressBridge to onProgressUpdate on the UI thread,
 * where it moves the helper's shared download dialog, and onPostExecute closes that dialog.
 */
package com.qq.wifi_transfer.helper;

import android.os.AsyncTask;

import org.slf4j.LoggerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class DownloadTask extends AsyncTask<String, Integer, Boolean> {
  final VersionUpdateHelper owner;

  DownloadTask(VersionUpdateHelper owner) {
    this.owner = owner;
  }

  // Lets the download listener publish progress through this task.
  void reportProgress(Integer[] values) {
    publishProgress(values);
  }

  @Override
  protected Boolean doInBackground(String[] args) {
    String url = args[0];
    // The size travels as a string; a non-numeric value throws NumberFormatException before any
    // download starts.
    int fileSize = Integer.valueOf(args[1]).intValue();
    String savePath = args[2];

    DownloadProgressBridge progressBridge = new DownloadProgressBridge(this);

    String msg = "download file:" + url + ",size:" + fileSize + ",path:" + savePath;
    LoggerFactory.getLogger("QQDiskVersionUpdate").info(msg);

    Boolean downloaded = new HttpDownloader(url, savePath, progressBridge).download();
    // A failed or null download result is passed through unchanged and the checksum step is
    // skipped.
    if (!Boolean.TRUE.equals(downloaded)) {
      return downloaded;
    }

    if (!matchesMd5(savePath, owner.updateInfo.apkMd5)) {
      LoggerFactory.getLogger("QQDiskVersionUpdate").error("apk md5 mismatch:" + savePath);
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  private static boolean matchesMd5(String path, String expected) {
    // A missing path or a blank expected digest counts as a mismatch, so the task then returns
    // false and nothing is installed.
    if (path == null || expected == null || expected.trim().length() == 0) {
      return false;
    }
    InputStream in = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      in = new FileInputStream(path);
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        // Each byte becomes two lowercase hex digits, e.g. 0x0A gives "0a", so the 16-byte MD5
        // yields 32 characters, compared case-insensitively with the trimmed expected value.
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString().equalsIgnoreCase(expected.trim());
    } catch (IOException e) {
      return false;
    } catch (NoSuchAlgorithmException e) {
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  @Override
  protected void onProgressUpdate(Integer[] args) {
    if (owner.downloadDialog != null) {
      int progress = args[0].intValue();
      // A progress value equal to the expected total size is not applied, and nothing is set while
      // the dialog is hidden.
      if ((owner.updateInfo.latestVerSize != progress) &&
          owner.downloadDialog.isShowing()) {
        owner.downloadDialog.setProgress(progress);
      }
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (owner.downloadDialog != null) {
      owner.downloadDialog.dismiss();
      owner.downloadDialog = null;
    }

    if (owner.activity == null) {
      LoggerFactory.getLogger("QQDiskVersionUpdateHelper")
          .error("onPostExecute  mFragmentActivity == null");
    }

    if (result) {
      AppInfoHelper.installApk(owner.activity, owner.updateInfo.apkPath);
    } else {
      LoggerFactory.getLogger("QQDiskVersionUpdateHelper")
          .error("download apk fail");
    }
  }
}
