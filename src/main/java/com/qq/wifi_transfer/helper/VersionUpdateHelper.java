/*
 * Coordinates an in-app update: checkUpdate sends the latest-version query, LatestVersionCallback
 * and UpdateHandler turn the reply into a prompt, and onButtonClick answers that prompt by
 * starting a DownloadTask or declining. The package-private fields are state shared with those
 * classes, which read and replace them: the activity, the loading and download dialogs, the
 * running task, and one updateInfo object filled from the reply and later given the APK name and
 * path. Dialogs are created and shown here, so calls belong on the UI thread.
 */
package com.qq.wifi_transfer.helper;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.api.LocalFile;
import com.qq.wifi_transfer.proto.JsonProto;
import com.qq.wifi_transfer.proto.JsonProtoParser;
import com.qq.wifi_transfer.util.StorageUtil;
import com.qq.wifi_transfer.util.WTProgressDialog;
import com.qq.wifi_transfer.widget.LoadingDialog;
import com.qq.wifi_transfer.widget.LoadingDialogBuilder;
import com.qq.wifi_transfer.widget.OnInputConfirmListener;
import com.qq.wifi_transfer.wt.entity.VersionUpdateInfo;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VersionUpdateHelper implements OnInputConfirmListener {
  BaseFragmentActivity activity;
  private final int mFlags;
  WTApplication app;
  private AppInfoHelper appVersionHelper;
  /**
   * When false, the loading dialog is skipped and the failure and already-latest toasts are
   * suppressed, giving a silent check.
   */
  boolean showProgress;
  LoadingDialog loadingDialog;
  WTProgressDialog downloadDialog;
  DownloadTask downloadTask;
  /**
   * Single instance shared with the handler and download task; UpdateHandler copies each reply
   * into it instead of replacing it.
   */
  VersionUpdateInfo updateInfo;

  /**
   * Message codes: 1 shows the update prompt from a received reply, 2 reports a failed query.
   */
  Handler handler =
      new UpdateHandler(this);

  public VersionUpdateHelper(BaseFragmentActivity activity, boolean showProgress) {
    this.mFlags = 0;
    this.activity = null;
    this.app = null;
    this.appVersionHelper = null;
    this.showProgress = true;
    this.loadingDialog = null;
    this.downloadDialog = null;
    this.downloadTask = null;

    this.showProgress = showProgress;
    this.activity = activity;
    this.app = WTApplication.getInstance();
    this.appVersionHelper = AppInfoHelper.getInstance(app);

    updateInfo = new VersionUpdateInfo();
  }

  public void checkUpdate(VersionInfoCallback callback, boolean showDialog) {
    // The loading dialog stays up until UpdateHandler handles a message for this check.
    if (showProgress) {
      loadingDialog = new LoadingDialogBuilder(activity)
          .setMessage(activity.getString(R.string.getting_app_info))
          .create();
      loadingDialog.show();
    }

    LatestVersionCallback cb = new LatestVersionCallback(this, callback, showDialog);

    JsonProto.QueryLatestAppReqMessage reqMessage =
        new JsonProto.QueryLatestAppReqMessage();
    reqMessage.setServiceCallback(cb);
    JsonProtoParser.CMD cmd = JsonProtoParser.CMD.DIS_CHECK_UPDATE;
    JsonProtoParser parser = new JsonProtoParser();
    parser.setCmd(cmd);
    // Each request header takes a fresh id from the application.
    reqMessage.setReq_header(parser.getCloudMessageReqHeader(app.nextId()));
    JsonProto.QueryLatestAppReqMessage.QueryLatestAppReqBody reqBody =
        new JsonProto.QueryLatestAppReqMessage.QueryLatestAppReqBody();
    reqBody.setAuto(0);
    reqBody.setLocal_ver(appVersionHelper.getVersionCode());
    reqMessage.setReq_body(reqBody);

    app.getProtoHelper().sendMessage(cmd, reqMessage);
  }

  @Override
  public boolean onButtonClick(int which, Bundle checkBoxResult) {
    // which is the button id set on the update prompt in UpdateHandler: 10 starts the download, 11
    // declines it, and any other id returns false.
    switch (which) {
      case 10: {
        String url = updateInfo.downloadUrl;
        String fileName = "";
        if (url != null && url != "") {
          int pos = url.lastIndexOf(47);

          if (pos > 0) {
            fileName = url.substring(pos + 1, url.length());
          }
        }

        if (fileName.equals("")) {
          LoggerFactory.getLogger("QQDiskVersionUpdateHelper").error("fileName is null");
          activity.showToastRes(R.string.update_version_name_invalid);
        } else {
          updateInfo.apkName = fileName;

          String tempPath;
          // Without external storage the target path stays null and the storage-unmounted toast is
          // shown instead of downloading.
          if (StorageUtil.getExternalStoragePath() == null) {
            tempPath = null;
          } else {
            StringBuilder builder =
                new StringBuilder(StorageUtil.getExternalStoragePath());
            tempPath = builder.append("/ExampleVendor/wyFire/.update/")
                    .append(updateInfo.apkName).toString();
          }

          if (tempPath != null && !"".equals(tempPath)) {
            StringBuilder builder =
                new StringBuilder(StorageUtil.getExternalStoragePath());
            String path = builder.append("/ExampleVendor/wyFire/.update").toString();
            // builder already holds the folder path at this point, so tempDir names the same
            // folder as path.
            File tempDir = new File(builder.toString());

            // Any files already in the update folder are deleted first; a failure there is logged
            // and the download still goes ahead.
            if (tempDir.exists()) {
              try {
                LocalFile.delFilesInDir(path);
              } catch (Exception ioe) {
                Logger logger = LoggerFactory.getLogger("QQDiskVersionUpdateHelper");
                logger.error("");
                logger.error(Log.getStackTraceString(ioe));
              }
            } else {
              tempDir.mkdirs();
            }

            updateInfo.apkPath = tempPath;
            downloadDialog = new WTProgressDialog(activity);
            downloadDialog.withTitle(activity.getString(R.string.downloading_latest_version));
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setFileName(fileName);
            downloadDialog.setIcon(R.drawable.icon);
            downloadDialog.setIndeterminate(false);
            // Back presses do not close the dialog; its negative button cancels through
            // DialogCancelListener.
            downloadDialog.setCancelable(false);
            downloadDialog.setProgress(0);
            downloadDialog.setMax(updateInfo.latestVerSize);
            downloadDialog.withNegativeButton(activity.getString(R.string.cancel),
                new DialogCancelListener(this));
            downloadDialog.show();

            downloadTask = new DownloadTask(this);
            // Argument order must stay URL, size as a string, path, because
            // DownloadTask.doInBackground reads them by index.
            downloadTask.execute(new String[]{
                updateInfo.downloadUrl,
                String.valueOf(updateInfo.latestVerSize),
                updateInfo.apkPath
            });
          } else {
            String err = "download apk path:" + tempPath;
            LoggerFactory.getLogger("QQDiskVersionUpdateHelper").error(err);
            this.activity.showToastRes(R.string.update_version_sdcard_unmount);
          }
        }

        // The prompt is dismissed by its tag on every outcome, whether or not the download
        // started.
        Fragment fragment =
            activity.getSupportFragmentManager().findFragmentByTag("version_update");
        if (fragment instanceof DialogFragment) {
          DialogFragment dialogFragment = (DialogFragment) fragment;
          dialogFragment.dismiss();
        }
        return true;
      }
      case 11: {
        // Declining also cancels a download task left from an earlier confirm, if one exists.
        if (downloadTask != null) {
          downloadTask.cancel(true);
        }
        Fragment fragment =
            activity.getSupportFragmentManager().findFragmentByTag("version_update");
        if (fragment instanceof DialogFragment) {
          DialogFragment dialogFragment = (DialogFragment) fragment;
          dialogFragment.dismiss();
        }
        return true;
      }
    }
    return false;
  }
}
