/*
 * Plain holder of one shared file's data: every field is public and mutable, with no defaults
 * beyond Java's, so callers fill and read them directly.
 */
package com.qq.wifi_transfer.wt.discovery;

/**
 * 共享文件信息
 */
public final class FileEntity {

	public String fileName;
	public String fileUuid;
	public String fileHash;
	public String fileUrl;
	public long fileSize;
	/**
	 * 本地路径：发送方为源文件，接收方为下载中的文件
	 */
	public String filePath;
	/**
	 * "1" accepted, "0" denied
	 */
	public String acceptFlag;
	public long transferredSize;
	public long finishTime;
	public String type;
	public String pathHash;
}
