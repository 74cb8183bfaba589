package com.qq.wifi_transfer.util;

public class LogUploadManager$LogSentProto$LogUploadReqHeader {
  /**
   * Preset to log_upload, which differs from the request-upload header, so the two header classes
   * are not interchangeable.
   */
  private String cmd = "log_upload";
  private int appid;
  private long uin;
  private String dev_mac;

  public String getCmd() {
    return cmd;
  }

  public void setCmd(String cmd) {
    this.cmd = cmd;
  }

  public int getAppid() {
    return appid;
  }

  public void setAppid(int appid) {
    this.appid = appid;
  }

  public long getUin() {
    return uin;
  }

  public void setUin(long uin) {
    this.uin = uin;
  }

  public String getDev_mac() {
    return dev_mac;
  }

  public void setDev_mac(String device_mac) {
    this.dev_mac = device_mac;
  }
}
