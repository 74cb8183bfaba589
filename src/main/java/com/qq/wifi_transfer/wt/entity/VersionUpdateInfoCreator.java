/*
 * Reads a VersionUpdateInfo back from a Parcel in exactly the order
 * VersionUpdateInfo.writeToParcel wrote it.
 */
package com.qq.wifi_transfer.wt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class VersionUpdateInfoCreator
  implements Parcelable.Creator<VersionUpdateInfo>
{
  public final VersionUpdateInfo createFromParcel(Parcel source)
  {
    // forceUpdate is never read, so it stays at its default of false.
    VersionUpdateInfo versionUpdateInfo = new VersionUpdateInfo();
    versionUpdateInfo.versionCode = source.readInt();
    // Flag 1 means a string follows; flag 0 sets null, replacing the empty-string field default
    // instead of keeping it.
    versionUpdateInfo.versionName = (source.readInt() == 1 ? source.readString() : null);
    versionUpdateInfo.downloadUrl = (source.readInt() == 1 ? source.readString() : null);
    versionUpdateInfo.apkName = (source.readInt() == 1 ? source.readString() : null);
    versionUpdateInfo.apkPath = (source.readInt() == 1 ? source.readString() : null);
    versionUpdateInfo.apkMd5 = (source.readInt() == 1 ? source.readString() : null);
    versionUpdateInfo.latestVerDesc = (source.readInt() == 1 ? source.readString() : null);
    versionUpdateInfo.updateType = source.readInt();
    versionUpdateInfo.latestVerSize = source.readInt();
    return versionUpdateInfo;
  }
  
  public final VersionUpdateInfo[] newArray(int size)
  {
    return new VersionUpdateInfo[size];
  }
}
