/*
 * Rebuilds a TransferFileInfo from a Parcel written by TransferFileInfo.writeToParcel, reading the
 * same flag-then-value sequence in the same order.
 */
package com.qq.wifi_transfer.wt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class TransferFileInfoCreator
  implements Parcelable.Creator<TransferFileInfo>
{
  public final TransferFileInfo createFromParcel(Parcel source)
  {
    TransferFileInfo transferFileInfo = new TransferFileInfo();
    // Each field is read only when its flag is 1. A 0 flag means no value follows, so the field
    // keeps its default of 0 or null. Reading in a different order from the writer would misassign
    // every later field.
    if (source.readInt() == 1)
    {
      transferFileInfo.fileOffset = source.readLong();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.fileSize = source.readLong();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.transferType = source.readInt();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.finishTime = source.readLong();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.deviceName = source.readString();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.fileName = source.readString();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.filePath = source.readString();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.fileUuid = source.readString();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.packetUuid = source.readString();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.uin = source.readString();
    }
    if (source.readInt() == 1)
    {
      transferFileInfo.extraInfo = source.readString();
    }
    return transferFileInfo;
  }
  
  /**
   * Creates an empty array of the requested size for the Parcelable framework.
   */
  public final TransferFileInfo[] newArray(int size)
  {
    return new TransferFileInfo[size];
  }
}
