package com.qq.wifi_transfer.util;

/**
 * Response envelope: rsp_header carries cmd and ret, rsp_body carries log_name and block_size.
 * Both stay null until set.
 */
public class LogUploadManager$LogSentProto$LogRequstUploadRsp {
  private LogUploadManager$LogSentProto$LogRequstUploadRspHeader rsp_header;
  private LogUploadManager$LogSentProto$LogRequstUploadRspBody rsp_body;

  public LogUploadManager$LogSentProto$LogRequstUploadRspHeader getRsp_header() {
    return rsp_header;
  }

  public void setRsp_header(LogUploadManager$LogSentProto$LogRequstUploadRspHeader rsp_header) {
    this.rsp_header = rsp_header;
  }

  public LogUploadManager$LogSentProto$LogRequstUploadRspBody getRsp_body() {
    return rsp_body;
  }

  public void setRsp_body(LogUploadManager$LogSentProto$LogRequstUploadRspBody rsp_body) {
    this.rsp_body = rsp_body;
  }

}
