package com.qq.wifi_transfer.util;

/**
 * Envelope for a log_upload message. Header and body start null and are stored exactly as passed
 * to the setters.
 */
public class LogUploadManager$LogSentProto$LogUploadReq {
  private LogUploadManager$LogSentProto$LogUploadReqHeader req_header;
  private LogUploadManager$LogSentProto$LogUploadReqBody req_body;

  public LogUploadManager$LogSentProto$LogUploadReqHeader getReq_header() {
    return req_header;
  }

  public void setReq_header(LogUploadManager$LogSentProto$LogUploadReqHeader req_header) {
    this.req_header = req_header;
  }

  public LogUploadManager$LogSentProto$LogUploadReqBody getReq_body() {
    return req_body;
  }

  public void setReq_body(LogUploadManager$LogSentProto$LogUploadReqBody req_body) {
    this.req_body = req_body;
  }
}
