/*
 * Rebuilds a FileInfo from a Parcel written by FileInfo.writeToParcel, reading each presence flag
 * and then its value in exactly the write order. A field whose flag is 0 keeps its value from new
 * FileInfo(). Any change to the field list must be made in both places, or every later field is
 * read from the wrong offset.
 */
package com.qq.wifi_transfer.api;

import android.os.Parcel;
import android.os.Parcelable;

final class FileInfoCreator implements Parcelable.Creator {
    FileInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean selected = true;
        FileInfo fileInfo = new FileInfo();
        if (FileInfo.notNull(parcel.readInt())) {
            // setName computes a pinyinName here, but the parcel's own pinyinName, read further
            // down, replaces it when present.
            fileInfo.setName(parcel.readString());
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.note = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.fileSize = parcel.readLong();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.curSize = parcel.readLong();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.createTime = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.modTime = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.cacheTime = parcel.readLong();
        }
        // An absent type becomes "unknown", so isDir and isFile both return false.
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.type = parcel.readString();
        } else {
            fileInfo.type = "unknown";
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.key = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.pdirKey = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.ppdirKey = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.sha = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.md5 = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.path = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.parentPath = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.pinyinName = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            // The value int after the flag reads as true only when it is 1; any other value gives
            // false.
            fileInfo.selected = parcel.readInt() == 1 ? selected : false;
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.srcPath = parcel.readString();
        }
        if (FileInfo.notNull(parcel.readInt())) {
            fileInfo.fileVer = Long.valueOf(parcel.readLong());
        }
        return fileInfo;
    }

    @Override
    public final Object[] newArray(int size) {
        // Lets Parcel allocate typed arrays of FileInfo.
        return new FileInfo[size];
    }
}
