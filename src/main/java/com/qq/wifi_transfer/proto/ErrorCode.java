/*
 * Integer result codes for the transfer protocol: 0 is success, -1 is a generic failure, and the
 * -1000 series names specific errors.
 */
package com.qq.wifi_transfer.proto;

public class ErrorCode {
	public final static int SUCC = 0;
	public final static int 	 FAIL = -1;

	public final static int ERR_UNKNOWN = -1000;
	public final static int ERR_SOCK_EXCEPTION = -1001;
	public final static int ERR_SOCK_TIMEOUT = -1002;
	public final static int ERR_MALFORMED_URL = -1003;
	public final static int ERR_FILE_NOT_EXIST = -1004;

}
