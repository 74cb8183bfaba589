/*
 * Carries the details of an available app update, and lets them cross Parcels, be copied and be
 * logged. writeToParcel emits versionCode, then six flag-prefixed nullable strings, then
 * updateType and latestVerSize; VersionUpdateInfoCreator must read them in that same order.
 * forceUpdate is not written to the parcel, so a copy read back from it has forceUpdate false,
 * whereas copyFrom does carry it.
 */
package com.qq.wifi_transfer.wt.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionUpdateInfo implements Parcelable
{
	public int versionCode;
	public String versionName = "";
	public String downloadUrl = "";
	public String apkName = "";
	public String apkPath = "";
	public String apkMd5 = "";
	public int updateType = 0;
	public String latestVerDesc;
	public int latestVerSize = 0;
	/**
	 * A boxed Boolean, unlike the int fields; copyFrom copies the reference and toString leaves it
	 * out.
	 */
	public Boolean forceUpdate = false;
	
	public static final Parcelable.Creator<VersionUpdateInfo> CREATOR = new VersionUpdateInfoCreator();

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// versionCode, updateType and latestVerSize are written without a flag, since an int
		// cannot be null.
		dest.writeInt(this.versionCode);
		// A null string writes only the 0 flag, so the reader restores it as null rather than as
		// the empty-string default.
		if (this.versionName != null)
		{
			dest.writeInt(1);
			dest.writeString(this.versionName);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.downloadUrl != null)
		{
			dest.writeInt(1);
			dest.writeString(this.downloadUrl);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.apkName != null)
		{
			dest.writeInt(1);
			dest.writeString(this.apkName);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.apkPath != null)
		{
			dest.writeInt(1);
			dest.writeString(this.apkPath);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.apkMd5 != null)
		{
			dest.writeInt(1);
			dest.writeString(this.apkMd5);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.latestVerDesc != null)
		{
			dest.writeInt(1);
			dest.writeString(this.latestVerDesc);
		}
		else
		{
			dest.writeInt(0);
		}
		
		dest.writeInt(this.updateType);
		dest.writeInt(this.latestVerSize);
	}
	
	public final void copyFrom(VersionUpdateInfo info)
	{
		// A null source leaves this instance unchanged; otherwise every field is overwritten by
		// assignment, nulls included.
		if (info != null)
		{
			this.versionCode = info.versionCode;
			this.versionName = info.versionName;
			this.downloadUrl = info.downloadUrl;
			this.apkName = info.apkName;
			this.apkPath = info.apkPath;
			this.apkMd5 = info.apkMd5;
			this.latestVerDesc = info.latestVerDesc;
			this.updateType = info.updateType;
			this.latestVerSize = info.latestVerSize;
			this.forceUpdate = info.forceUpdate;
		}
	}

	public String toString()
	{
		// Nulls print as "null"; forceUpdate is not listed.
		StringBuffer sb = new StringBuffer();
		sb.append("VersionUpdateInfo[");
		sb.append("versionCode:").append(versionCode);
		sb.append(",").append("versionName:").append(versionName);
		sb.append(",").append("downloadUrl:").append(downloadUrl);
		sb.append(",").append("apkName:").append(apkName);
		sb.append(",").append("apkPath:").append(apkPath);
		sb.append(",").append("apkMd5:").append(apkMd5);
		sb.append(",").append("latestVerDesc:").append(latestVerDesc);
		sb.append(",").append("updateType:").append(updateType);
		sb.append(",").append("latestVerSize:").append(latestVerSize);
		sb.append("]");
		return sb.toString();
	}
}
