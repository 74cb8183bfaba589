package com.qq.wifi_transfer.util;

/**
 * Header for the request-upload message. cmd is preset; appid, uin and dev_mac stay 0 or null
 * until set.
 */
public class LogUploadManager$LogSentProto$LogRequstUploadReqHeader {
  private String cmd = "log_request_upload";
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
