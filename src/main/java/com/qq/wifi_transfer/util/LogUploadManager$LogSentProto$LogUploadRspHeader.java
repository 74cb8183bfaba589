package com.qq.wifi_transfer.util;

/**
 * Response header for log_upload; ret defaults to 0 and cmd to null.
 */
public class LogUploadManager$LogSentProto$LogUploadRspHeader {
  private String cmd;
  private int ret;

  public String getCmd() {
    return cmd;
  }

  public void setCmd(String cmd) {
    this.cmd = cmd;
  }

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

}
