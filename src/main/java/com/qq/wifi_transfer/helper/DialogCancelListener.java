/*
 * Cancel button handler for the download progress dialog: it closes and clears the helper's shared
 * download dialog, cancels any running download task with interruption, then tells the user the
 * update was canceled.
 */
package com.qq.wifi_transfer.helper;

import android.content.DialogInterface;

import com.qq.wifi_transfer.R;

final class DialogCancelListener implements DialogInterface.OnClickListener {
  final VersionUpdateHelper owner;

  DialogCancelListener(VersionUpdateHelper owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (owner.downloadDialog != null) {
      owner.downloadDialog.cancel();
      owner.downloadDialog = null;
    }

    if (owner.downloadTask != null) {
      owner.downloadTask.cancel(true);
    }

    owner.activity.showToastRes(R.string.update_version_canceled);
  }
}
