/*
 * Turns the reply to the latest-version query into handler messages for UpdateHandler: what 2
 * signals failure, what 1 carries the parsed VersionUpdateInfo for the update prompt. Transport
 * errors, a null reply or header, and a nonzero ret code all end in message 2. On success the
 * optional listener receives the info first, and the prompt message is posted only when showDialog
 * is set, so a silent success sends no handler message.
 */
package com.qq.wifi_transfer.helper;

import android.os.Message;

import com.qq.wifi_transfer.exception.CodedException;
import com.qq.wifi_transfer.proto.HttpTransProtoHelper;
import com.qq.wifi_transfer.proto.JsonProto;
import com.qq.wifi_transfer.wt.entity.VersionUpdateInfo;

import org.slf4j.LoggerFactory;

final class LatestVersionCallback extends HttpTransProtoHelper.Callback {
  final VersionUpdateHelper owner;
  final VersionInfoCallback listener;
  final boolean showDialog;

  LatestVersionCallback(VersionUpdateHelper owner, VersionInfoCallback listener, boolean showDialog) {
    this.owner = owner;
    this.listener = listener;
    this.showDialog = showDialog;
  }

  @Override
  public void onError(CodedException error) {
    owner.handler.sendEmptyMessage(2);
  }

  @Override
  public void onSuccess(Object msg) {
    // The cast expects the reply object for this request to be a QueryLatestAppRspMessage; any
    // other type throws ClassCastException.
    JsonProto.QueryLatestAppRspMessage rspMessage = (JsonProto.QueryLatestAppRspMessage) msg;
    if ((rspMessage != null) && rspMessage.getRsp_header() != null) {
      int ret = rspMessage.getRsp_header().getRet();
      if (ret != 0) {
        String err = "queryAppLatestVersion return error code:" + ret;
        LoggerFactory.getLogger("QQDiskVersionUpdateHelper").error(err);
        owner.handler.sendEmptyMessage(2);
      } else {
        JsonProto.QueryLatestAppRspMessage.QueryLatestAppRspBody body =
            rspMessage.getRsp_body();

        VersionUpdateInfo updateInfo = new VersionUpdateInfo();
        updateInfo.versionCode = body.getLatest_ver();
        updateInfo.versionName = body.getVer_name();
        updateInfo.downloadUrl = body.getUrl();
        // forceUpdate is always false here; whether an update is offered depends on updateType,
        // checked in UpdateHandler.
        updateInfo.forceUpdate = false;
        updateInfo.updateType = body.getUpdate_type();
        updateInfo.latestVerSize = body.getApp_size();
        updateInfo.apkMd5 = body.getApp_md5();
        updateInfo.latestVerDesc = body.getApp_info();
        updateInfo.apkName = body.getApp_name();

        if (listener != null) {
          listener.onVersionInfoReceived(updateInfo);
        }

        if (showDialog) {
          Message showDialogMsg = Message.obtain();
          showDialogMsg.what = 1;
          // The info travels in the message bundle as a Parcelable under "update_info", the key
          // UpdateHandler reads back.
          showDialogMsg.getData().putParcelable("update_info", updateInfo);
          owner.handler.sendMessage(showDialogMsg);
        }
      }
    } else {
      LoggerFactory.getLogger("QQDiskVersionUpdateHelper").error(
          "queryAppLatestVersion return null");
      owner.handler.sendEmptyMessage(2);
    }
  }
}
