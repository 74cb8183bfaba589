/*
 * Groups the data classes for uploading a log: a request-upload request and response, then upload
 * requests and responses, each split into a header and a body. The classes only hold fields with
 * getters and setters. The request headers preset cmd to "log_request_upload" or "log_upload",
 * while the response headers leave cmd null and ret at 0 until set. The upload request body
 * carries log_name, the same field that the request-upload response returns.
 */
package com.qq.wifi_transfer.util;

public final class LogUploadManager {
  /**
   * 0x8000 is 32,768 bytes.
   */
  private static long bufferSize = 0x8000; // 32kb

  /**
   * Message classes of the log upload: the request-upload exchange and the upload steps.
   */
  public static class LogSentProto {
    /**
     * Envelope for the request-upload step. Its header and body stay null until they are set.
     */
    public static class LogRequstUploadReq {
      private LogRequstUploadReqHeader req_header;
      private LogRequstUploadReqBody req_body;

      public LogRequstUploadReqHeader getReq_header() {
        return req_header;
      }

      public void setReq_header(LogRequstUploadReqHeader req_header) {
        this.req_header = req_header;
      }

      public LogRequstUploadReqBody getReq_body() {
        return req_body;
      }

      public void setReq_body(LogRequstUploadReqBody req_body) {
        this.req_body = req_body;
      }

    }

    /**
     * Describes the log before upload: device info, build version, size, error message and MD5.
     * Numeric fields default to 0 and strings to null.
     */
    public static class LogRequstUploadReqBody {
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

    /**
     * cmd starts as "log_request_upload" and changes only through setCmd. appid, uin and dev_mac
     * are stored as given.
     */
    public static class LogRequstUploadReqHeader {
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

      /**
       * The parameter is named device_mac, but it sets dev_mac.
       */
      public void setDev_mac(String device_mac) {
        this.dev_mac = device_mac;
      }
    }

    /**
     * Reply to the request-upload step. Its header and body are null until they are set.
     */
    public static class LogRequstUploadRsp {
      private LogRequstUploadRspHeader rsp_header;
      private LogRequstUploadRspBody rsp_body;

      public LogRequstUploadRspHeader getRsp_header() {
        return rsp_header;
      }

      public void setRsp_header(LogRequstUploadRspHeader rsp_header) {
        this.rsp_header = rsp_header;
      }

      public LogRequstUploadRspBody getRsp_body() {
        return rsp_body;
      }

      public void setRsp_body(LogRequstUploadRspBody rsp_body) {
        this.rsp_body = rsp_body;
      }

    }

    /**
     * Holds log_name and block_size. block_size is a long and defaults to 0.
     */
    public static class LogRequstUploadRspBody {
      private String log_name;
      private long block_size;

      public String getLog_name() {
        return log_name;
      }

      public void setLog_name(String log_name) {
        this.log_name = log_name;
      }

      public long getBlock_size() {
        return block_size;
      }

      public void setBlock_size(long block_size) {
        this.block_size = block_size;
      }
    }

    /**
     * ret defaults to 0 and cmd to null, and no code in this class checks either value.
     */
    public static class LogRequstUploadRspHeader {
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

    /**
     * Envelope for one upload step. It has the same shape as LogRequstUploadReq, but uses the
     * log_upload header.
     */
    public static class LogUploadReq {
      private LogUploadReqHeader req_header;
      private LogUploadReqBody req_body;

      public LogUploadReqHeader getReq_header() {
        return req_header;
      }

      public void setReq_header(LogUploadReqHeader req_header) {
        this.req_header = req_header;
      }

      public LogUploadReqBody getReq_body() {
        return req_body;
      }

      public void setReq_body(LogUploadReqBody req_body) {
        this.req_body = req_body;
      }
    }

    /**
     * Carries log_name, md5, log_size and offset. Each is stored exactly as set with no range
     * checks, so an offset past log_size is not rejected here.
     */
    public static class LogUploadReqBody {
      private String log_name;
      private String md5;
      private long log_size;
      private long offset;

      public String getMd5() {
        return md5;
      }

      public void setMd5(String md5) {
        this.md5 = md5;
      }

      public String getLog_name() {
        return log_name;
      }

      public void setLog_name(String log_name) {
        this.log_name = log_name;
      }

      public long getLog_size() {
        return log_size;
      }

      public void setLog_size(long log_size) {
        this.log_size = log_size;
      }

      public long getOffset() {
        return offset;
      }

      public void setOffset(long offset) {
        this.offset = offset;
      }
    }

    /**
     * Has the same fields as LogRequstUploadReqHeader, but cmd starts as "log_upload".
     */
    public static class LogUploadReqHeader {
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

      /**
       * As in the request-upload header, the device_mac parameter sets dev_mac.
       */
      public void setDev_mac(String device_mac) {
        this.dev_mac = device_mac;
      }
    }

    /**
     * Reply to one upload step. Its header and body are null until they are set.
     */
    public static class LogUploadRsp {
      private LogUploadRspHeader rsp_header;
      private LogUploadRspBody rsp_body;

      public LogUploadRspHeader getRsp_header() {
        return rsp_header;
      }

      public void setRsp_header(LogUploadRspHeader rsp_header) {
        this.rsp_header = rsp_header;
      }

      public LogUploadRspBody getRsp_body() {
        return rsp_body;
      }

      public void setRsp_body(LogUploadRspBody rsp_body) {
        this.rsp_body = rsp_body;
      }
    }

    /**
     * Holds next_pos, a long that is 0 until set.
     */
    public static class LogUploadRspBody {
      private long next_pos;

      public long getNext_pos() {
        return next_pos;
      }

      public void setNext_pos(long next_pos) {
        this.next_pos = next_pos;
      }
    }

    /**
     * Has the same shape as LogRequstUploadRspHeader: cmd is null and ret is 0 until they are set.
     */
    public static class LogUploadRspHeader {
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
  }
}
