/*
 * Optional hook that receives the parsed latest-version info before any update prompt is posted.
 */
package com.qq.wifi_transfer.helper;

import com.qq.wifi_transfer.wt.entity.VersionUpdateInfo;

public interface VersionInfoCallback {
  void onVersionInfoReceived(VersionUpdateInfo updateInfo);
}
