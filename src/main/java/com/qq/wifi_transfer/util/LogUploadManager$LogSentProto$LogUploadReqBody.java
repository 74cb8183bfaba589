package com.qq.wifi_transfer.util;

/**
 * Body for one upload step. offset and log_size are longs, so positions past Integer.MAX_VALUE
 * fit; every field is 0 or null until set.
 */
public class LogUploadManager$LogSentProto$LogUploadReqBody {
  private String log_name;
  private String md5;
  private long log_size;
  private long offset;

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public String getLog_name() {
    return log_name;
  }

  public void setLog_name(String log_name) {
    this.log_name = log_name;
  }

  public long getLog_size() {
    return log_size;
  }

  public void setLog_size(long log_size) {
    this.log_size = log_size;
  }

  public long getOffset() {
    return offset;
  }

  public void setOffset(long offset) {
    this.offset = offset;
  }
}
