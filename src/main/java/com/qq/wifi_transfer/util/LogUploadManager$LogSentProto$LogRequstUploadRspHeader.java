package com.qq.wifi_transfer.util;

/**
 * Response header; ret defaults to 0 and cmd to null.
 */
public class LogUploadManager$LogSentProto$LogRequstUploadRspHeader {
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
