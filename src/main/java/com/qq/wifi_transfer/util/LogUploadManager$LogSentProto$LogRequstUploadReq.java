package com.qq.wifi_transfer.util;

/**
 * Envelope for the request-upload message. Header and body start null and are stored exactly as
 * passed to the setters.
 */
public class LogUploadManager$LogSentProto$LogRequstUploadReq {
  private LogUploadManager$LogSentProto$LogRequstUploadReqHeader req_header;
  private LogUploadManager$LogSentProto$LogRequstUploadReqBody req_body;

  public LogUploadManager$LogSentProto$LogRequstUploadReqHeader getReq_header() {
    return req_header;
  }

  public void setReq_header(LogUploadManager$LogSentProto$LogRequstUploadReqHeader req_header) {
    this.req_header = req_header;
  }

  public LogUploadManager$LogSentProto$LogRequstUploadReqBody getReq_body() {
    return req_body;
  }

  public void setReq_body(LogUploadManager$LogSentProto$LogRequstUploadReqBody req_body) {
    this.req_body = req_body;
  }

}
