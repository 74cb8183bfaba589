package com.qq.wifi_transfer.util;

/**
 * Body of the request-upload response; block_size is a long defaulting to 0.
 */
public class LogUploadManager$LogSentProto$LogRequstUploadRspBody {
  private String log_name;
  private long block_size;

  public String getLog_name() {
    return log_name;
  }

  public void setLog_name(String log_name) {
    this.log_name = log_name;
  }

  public long getBlock_size() {
    return block_size;
  }

  public void setBlock_size(long block_size) {
    this.block_size = block_size;
  }
}
