/*
 * Plain record of one downloaded file's id, name, path, progress, size and finish time.
 */
package com.qq.wifi_transfer.wt.entity;

/**
 * 文件下载记录
 */
public final class FileRecord
{
	public String fileUuid;
	public String fileName;
	public String filePath;
	public long fileOffset;
	public long fileSize;
	public long finishTime;
}
