/*
 * Runs the UI side of a version check, using the VersionUpdateHelper it was built with. Every
 * message first closes the loading dialog; what 2 shows a failure toast, and what 1 copies the
 * received info into the helper's shared updateInfo and either reports the app as current or shows
 * the update prompt. Messages arriving once the activity is finishing or gone are only logged.
 */
package com.qq.wifi_transfer.helper;

import android.os.Message;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.util.WeakTargetHandler;
import com.qq.wifi_transfer.widget.AlertDialogBuilder;
import com.qq.wifi_transfer.widget.AlertDialogFragment;
import com.qq.wifi_transfer.wt.entity.VersionUpdateInfo;

import org.slf4j.LoggerFactory;

final class UpdateHandler extends WeakTargetHandler {
  public UpdateHandler(VersionUpdateHelper helper) {
    super(helper);
  }

  @Override
  protected void handleTarget(Object target, Message msg) {
    VersionUpdateHelper owner = (VersionUpdateHelper) target;
    // Dialogs and toasts need a live activity, so nothing visible happens once it is finishing.
    if ((owner.activity != null) && (owner.app != null) && !owner.activity.isFinishing()) {
      if (owner.loadingDialog != null) {
        owner.loadingDialog.dismiss();
        owner.loadingDialog = null;
      }

      switch (msg.what) {
        case 2: {
          if (owner.showProgress) {
            owner.activity.showToastRes(R.string.get_app_fail);
          }
          break;
        }
        case 1: {
          VersionUpdateInfo updateInfo = msg.getData().getParcelable("update_info");
          // Copying into the existing object keeps the instance that onButtonClick later reads for
          // URL, size and path.
          owner.updateInfo.copyFrom(updateInfo);

          String lineSeparator = System.getProperty("line.separator");
          // First turns escaped text, a literal backslash-r-backslash-n sent in the description,
          // into a real line break, then converts real CRLF pairs, so both forms display as
          // separate lines.
          owner.updateInfo.latestVerDesc =
              owner.updateInfo.latestVerDesc.replaceAll("\\\\r\\\\n", lineSeparator);
          owner.updateInfo.latestVerDesc =
              owner.updateInfo.latestVerDesc.replace("\r\n", lineSeparator);

          // updateType 1 or 2 means a newer version is offered; any other value counts as up to
          // date.
          boolean needUpdate = (owner.updateInfo.updateType == 2) || (owner.updateInfo.updateType == 1);
          if (!needUpdate) {
            if (owner.showProgress) {
              owner.activity.showToastRes(R.string.app_is_latest);
            }
          } else {
            String title = owner.activity.getString(R.string.update_version_title,
                owner.updateInfo.versionName);
            String confirm = owner.activity.getString(R.string.update_app_to_version,
                owner.updateInfo.versionName);
            String cancel = owner.activity.getString(R.string.update_version_cancel);
            String update = owner.activity.getString(R.string.update_version_update_now);

            // Button ids 10 and 11 are the cases handled in VersionUpdateHelper.onButtonClick, and
            // the "version_update" tag lets that method find and dismiss this prompt.
            AlertDialogBuilder builder = new AlertDialogBuilder()
                .setTitle(title)
                .setMessage(confirm)
                .setNotCancelable()
                .setPositiveButton(update, 10)
                .setNegativeButton(cancel, 11);

            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(builder);
            alertDialog.show(owner.activity.getSupportFragmentManager(), "version_update");
          }
          break;
        }
      }
    } else {
      LoggerFactory.getLogger("QQDiskVersionUpdateHelper").info("activity is finished");
    }
  }
}
