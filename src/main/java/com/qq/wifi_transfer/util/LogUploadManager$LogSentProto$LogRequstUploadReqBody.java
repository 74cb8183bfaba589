package com.qq.wifi_transfer.util;

/**
 * Body of the request-upload message. Numbers default to 0 and strings to null until set; log_size
 * is a long, so sizes past 2 GB fit.
 */
public class LogUploadManager$LogSentProto$LogRequstUploadReqBody {
  private String dev_info;
  private int build_ver;
  private long log_size;
  private String err_msg;
  private String md5;

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public String getDev_info() {
    return dev_info;
  }

  public void setDev_info(String dev_info) {
    this.dev_info = dev_info;
  }

  public int getBuild_ver() {
    return build_ver;
  }

  public void setBuild_ver(int build_ver) {
    this.build_ver = build_ver;
  }

  public long getLog_size() {
    return log_size;
  }

  public void setLog_size(long log_size) {
    this.log_size = log_size;
  }

  public String getErr_msg() {
    return err_msg;
  }

  public void setErr_msg(String err_msg) {
    this.err_msg = err_msg;
  }
}
