/*
 * Describes one file in a transfer, stores it in the wifi_transfer_file table and carries it
 * across Android Parcels. save inserts a full row the first time a fileUuid is seen, and after
 * that it only updates progress and finish time. writeToParcel writes a sequence of flag-prefixed
 * fields that TransferFileInfoCreator reads back in the same order, so the two must change
 * together.
 */
package com.qq.wifi_transfer.wt.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.qq.wifi_transfer.wt.db.DatabaseHelper;

/**
 * 传输文件数据实体类
 */
public class TransferFileInfo implements Parcelable
{
	/**
	 * 传输文件UUID
	 */
	public String fileUuid;
	/**
	 * 所属packet的uuid
	 */
	public String packetUuid;

	/**
	 * 传输文件的目标UIN
	 */
	public String uin;
	/**
	 * 目标设备名称
	 */
	public String deviceName;

	/**
	 * 传输文件名称
	 */
	public String fileName;
	/**
	 * 传输文件已传输的大小
	 */
	public long   fileOffset = 0;
	/**
	 * 传输文件大小
	 */
	public long   fileSize;
	public int state = 0;
	/**
	 * 传输文件的本地路径
	 */
	public String filePath;
	/**
	 * 传输类型
	 */
	public int transferType;

	/**
	 * 传输文件完成时的时间戳
	 */
	public long finishTime;
	
	/**
	 * 文件的额外信息
	 */
	public String extraInfo;
	
	public TransferFileInfo()
	{
	}
	
	/**
	 * 添加或更新这个文件传输记录
	 */
	public final void save(Context context)
	{
		// Each call opens its own helper and writable database, and closes it at the return after
		// a successful insert or in the update's finally block.
		DatabaseHelper dbHelper =  new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		//检查数据是否存在
		Cursor cursor = db.query("wifi_transfer_file", 
										new String[] {"file_uuid"},
										"file_uuid=?",
										new String[] {this.fileUuid},
										null,
										null,
										null);
		// Only whether a row with this fileUuid exists matters, so the cursor is closed right
		// after counting.
		int count = cursor.getCount();
		cursor.close();
		
		//如果不存在，则插入
		if (count == 0)
		{
			ContentValues cv = new ContentValues();
			cv.put("file_uuid",    this.fileUuid);
			cv.put("packet_uuid",  this.packetUuid);
			cv.put("file_name",    this.fileName);
			String mimeType = "";
			// mime_type stores the text after the last dot: "song.mp3" gives "mp3", while
			// ".hidden" (dot at index 0) and "name." (dot at the end) give an empty string.
			int lastDotPos = this.fileName.lastIndexOf('.');
			if (lastDotPos > 0 && lastDotPos + 1 < this.fileName.length())
			{
				mimeType = this.fileName.substring(lastDotPos + 1);
			}
			cv.put("mime_type",     mimeType);
			cv.put("file_offset",  this.fileOffset);
			cv.put("file_size",    this.fileSize);
			cv.put("file_path",    this.filePath);
			cv.put("uin",          this.uin);
			cv.put("device_name",  this.deviceName);
			cv.put("finish_time",  this.finishTime);
			cv.put("transfer_type", this.transferType);
			
			// insert returns -1 on failure; in that case control falls through to the update below
			// instead of returning.
			long rowId = db.insert("wifi_transfer_file",  null, cv);
			if (rowId != -1)
			{
				db.close();
				return;
			}
		}
		
		//如果已存在或插入失败，则更新
		try
		{
			ContentValues cv = new ContentValues();
			// The update touches only file_offset and finish_time, so name, path, size and the
			// other columns keep the values from the first insert.
			cv.put("file_offset",  this.fileOffset);
			
			//强制更新完成时间戳（就算数据库已经有，也更新为新的finishTime）
			cv.put("finish_time",  this.finishTime);
			
			db.update("wifi_transfer_file",
						cv, 
						"file_uuid=?",
						new String[]{this.fileUuid});
		}
		finally
		{
			db.close();
		}
	}

	
	public static final Parcelable.Creator<TransferFileInfo> CREATOR = new TransferFileInfoCreator();
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Every field is preceded by an int flag. Primitives always write 1; strings write 1 plus
		// the value, or just 0 when null. state is not written, so a copy read from the parcel has
		// state 0.
		dest.writeInt(1);
		dest.writeLong(this.fileOffset);
		dest.writeInt(1);
		dest.writeLong(this.fileSize);
		dest.writeInt(1);
		dest.writeInt(this.transferType);
		dest.writeInt(1);
		dest.writeLong(this.finishTime);
		if (this.deviceName != null)
		{
			dest.writeInt(1);
			dest.writeString(this.deviceName);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.fileName != null)
		{
			dest.writeInt(1);
			dest.writeString(this.fileName);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.filePath != null)
		{
			dest.writeInt(1);
			dest.writeString(this.filePath);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.fileUuid != null)
		{
			dest.writeInt(1);
			dest.writeString(this.fileUuid);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.packetUuid != null)
		{
			dest.writeInt(1);
			dest.writeString(this.packetUuid);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.uin != null)
		{
			dest.writeInt(1);
			dest.writeString(this.uin);
		}
		else
		{
			dest.writeInt(0);
		}
		
		if (this.extraInfo != null)
		{
			dest.writeInt(1);
			dest.writeString(this.extraInfo);
		}
		else
		{
			dest.writeInt(0);
		}
	}

}
