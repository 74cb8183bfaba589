package com.qq.wifi_transfer.util;

public class LogUploadManager$LogSentProto$LogUploadRspBody {
  /**
   * Long position that defaults to 0 when never set.
   */
  private long next_pos;

  public long getNext_pos() {
    return next_pos;
  }

  public void setNext_pos(long next_pos) {
    this.next_pos = next_pos;
  }
}
