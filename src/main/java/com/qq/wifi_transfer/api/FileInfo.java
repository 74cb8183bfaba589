/*
 * Describes one file or directory entry, built from a java.io.File, copied field by field, or
 * rebuilt from a Parcel by FileInfoCreator. initWithFileObject fills the name, sizes, formatted
 * times and paths, and sets type to "dir" or "file". setName keeps pinyinName in step with the
 * name's first character. Identity rests on key alone, which equals and hashCode share.
 * writeToParcel and FileInfoCreator must handle the same fields in the same order.
 */
package com.qq.wifi_transfer.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.qq.wifi_transfer.util.FileNameComparator;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInfo implements Parcelable, Serializable {
    public static final String UNFINISHED_FILE_EXT = "tdl";
    private static final long serialVersionUID = 1L;
    private static final String TAG = "FileInfo";

    public String md5;
    public Long fileVer;
    public long cacheTime;
    public String createTime;
    public long curSize;
    public long fileSize;
    /**
     * Identity used by equals and hashCode; when built from a File it is the absolute path with
     * the current time in milliseconds appended.
     */
    public String key;
    public String parentPath;
    public String path;
    public String pdirKey;
    public String pinyinName;
    public String ppdirKey;
    
    public String sha;
    public Boolean selected;
    public String srcPath;
    public String type;
    public String modTime;
    private String name;
    public String note;

    /**
     * A bare instance has type "unknown", for which isDir and isFile both return false;
     * FileInfoCreator starts from this state.
     */
    public FileInfo() {
        this.type = "unknown";
    }

    public FileInfo(File file) {
        this();
        initWithFileObject(file);
    }

    /**
     * Field-by-field copy. name is assigned directly rather than through setName, so pinyinName is
     * copied, not recomputed, and object fields are shared references.
     */
    public FileInfo(FileInfo info) {
        this.cacheTime = info.cacheTime;
        this.createTime = info.createTime;
        this.curSize = info.curSize;
        this.fileSize = info.fileSize;
        this.fileVer = info.fileVer;
        this.key = info.key;
        this.md5 = info.md5;
        this.modTime = info.modTime;
        this.name = info.getName();
        this.note = info.note;
        this.parentPath = info.parentPath;
        this.path = info.path;
        this.pdirKey = info.pdirKey;
        this.pinyinName = info.pinyinName;
        this.ppdirKey = info.ppdirKey;
        this.selected = info.selected;
        this.sha = info.sha;
        this.srcPath = info.srcPath;
        this.type = info.type;
    }

    public void initWithFileObject(File file) {
        try {
            // A new formatter per call, since SimpleDateFormat instances are not thread-safe and a
            // local one needs no locking.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            this.setName(file.getName());
            this.fileSize = file.length();
            this.curSize = file.length();
            this.createTime = formatter.format(new Date(file.lastModified()));
            this.modTime = this.createTime;
            // Appending the current millisecond makes two FileInfo objects for the same file,
            // built at different moments, unequal; for example, /a/b.txt at millisecond 12 gives
            // key /a/b.txt12.
            this.key = file.getAbsolutePath() + System.currentTimeMillis();
            this.path = file.getAbsolutePath();
            this.srcPath = file.getAbsolutePath();
            this.parentPath = file.getParent();
            // Anything that is not a directory, including a path that does not exist, is typed
            // "file".
            if (file.isDirectory()) {
                this.type = "dir";
                this.selected = Boolean.valueOf(false);
            } else {
                this.type = "file";
                this.selected = Boolean.valueOf(false);
            }
        } catch (NullPointerException e) {
            Logger logger = LoggerFactory.getLogger(TAG);
            logger.error("initWithFileObject failed");
            logger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * A null type counts as not a directory, while isFile treats null as a file; "unknown" is
     * neither.
     */
    public boolean isDir() {
        return this.type == null ? false : this.type.equals("dir");
    }

    public boolean isFile() {
        return this.type == null ? true : this.type.equals("file");
    }

    /**
     * Codes 0 to 126 count as ASCII here.
     */
    private boolean isASCII(char ch) {
        return ch >= 0 && ch < 127;
    }

    /**
     * pinyinName is set only when the first character is non-ASCII, and it is built from that
     * character alone. An empty name, such as the root's, has none.
     */
    public void setName(String fileName) {
        this.name = fileName;
        this.pinyinName = null;
        // For example, "a.txt" starts with code 97, so pinyinName stays null. fileName must not be
        // null, since length() is called on it.
        char ch = fileName.length() > 0 ? fileName.charAt(0) : 0;
        if (!isASCII(ch)) {
            this.pinyinName = FileNameComparator.toPinyin(String.valueOf(ch));
        }
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(final Object other) {
        boolean result = true;
        if (this == other) {
            return true;
        }
        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }
        // Only key decides equality. The receiver's key must be non-null, while a null key on the
        // other object simply compares unequal.
        if (!this.key.equals(((FileInfo) other).key)) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal keys give equal hashes; a null key hashes to 0.
        return this.key != null ? this.key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "FileInfo[key: " + this.key + ", pdirKey: " + this.pdirKey
                + ", ppdirKey: " + this.ppdirKey + ", name: " + this.name
                + ", path: " + this.path + ", parentPath: " + this.parentPath
                + ", type: " + this.type + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field is written as an int flag, 1 followed by the value or 0 alone, in a fixed order
     * that FileInfoCreator reads back; for example, name "x" and a null note write 1, "x", 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (isNotNull(this.name)) {
            dest.writeInt(1);
            dest.writeString(this.name);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.note)) {
            dest.writeInt(1);
            dest.writeString(this.note);
        } else {
            dest.writeInt(0);
        }
        // Primitive longs are boxed here, so their flags are always 1.
        if (isNotNull(Long.valueOf(this.fileSize))) {
            dest.writeInt(1);
            dest.writeLong(this.fileSize);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(Long.valueOf(this.curSize))) {
            dest.writeInt(1);
            dest.writeLong(this.curSize);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.createTime)) {
            dest.writeInt(1);
            dest.writeString(this.createTime);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.modTime)) {
            dest.writeInt(1);
            dest.writeString(this.modTime);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(Long.valueOf(this.cacheTime))) {
            dest.writeInt(1);
            dest.writeLong(this.cacheTime);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.type)) {
            dest.writeInt(1);
            dest.writeString(this.type);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.key)) {
            dest.writeInt(1);
            dest.writeString(this.key);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.pdirKey)) {
            dest.writeInt(1);
            dest.writeString(this.pdirKey);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.ppdirKey)) {
            dest.writeInt(1);
            dest.writeString(this.ppdirKey);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.sha)) {
            dest.writeInt(1);
            dest.writeString(this.sha);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.md5)) {
            dest.writeInt(1);
            dest.writeString(this.md5);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.path)) {
            dest.writeInt(1);
            dest.writeString(this.path);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.parentPath)) {
            dest.writeInt(1);
            dest.writeString(this.parentPath);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.pinyinName)) {
            dest.writeInt(1);
            dest.writeString(this.pinyinName);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.selected)) {
            dest.writeInt(1);
            // selected goes as a second int after its flag, 1 for true and 0 for false.
            dest.writeInt(this.selected ? 1 : 0);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.srcPath)) {
            dest.writeInt(1);
            dest.writeString(this.srcPath);
        } else {
            dest.writeInt(0);
        }
        if (isNotNull(this.fileVer)) {
            dest.writeInt(1);
            dest.writeLong(this.fileVer.longValue());
        } else {
            dest.writeInt(0);
        }
    }

    private boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * Reads a flag written by writeToParcel, where 1 means a value follows; FileInfoCreator relies
     * on it.
     */
    static boolean notNull(int flag) {
        return flag == 1;
    }

    /**
     * Parcelable looks up this static CREATOR, and FileInfoCreator rebuilds the instances.
     */
    public static final Creator<FileInfo> CREATOR = new FileInfoCreator();

}
