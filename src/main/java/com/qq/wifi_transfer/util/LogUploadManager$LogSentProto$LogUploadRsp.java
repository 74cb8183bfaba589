package com.qq.wifi_transfer.util;

/**
 * Response envelope for log_upload: rsp_header holds cmd and ret, rsp_body holds next_pos. Both
 * are null until set.
 */
public class LogUploadManager$LogSentProto$LogUploadRsp {
  private LogUploadManager$LogSentProto$LogUploadRspHeader rsp_header;
  private LogUploadManager$LogSentProto$LogUploadRspBody rsp_body;

  public LogUploadManager$LogSentProto$LogUploadRspHeader getRsp_header() {
    return rsp_header;
  }

  public void setRsp_header(LogUploadManager$LogSentProto$LogUploadRspHeader rsp_header) {
    this.rsp_header = rsp_header;
  }

  public LogUploadManager$LogSentProto$LogUploadRspBody getRsp_body() {
    return rsp_body;
  }

  public void setRsp_body(LogUploadManager$LogSentProto$LogUploadRspBody rsp_body) {
    this.rsp_body = rsp_body;
  }
}
