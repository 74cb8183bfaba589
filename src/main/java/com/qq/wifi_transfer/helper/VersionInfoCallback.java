package com.qq.wifi_transfer.helper;

import com.qq.wifi_transfer.wt.entity.VersionUpdateInfo;

public abstract interface VersionInfoCallback {
  public abstract void onVersionInfoReceived(VersionUpdateInfo updateInfo);
}
