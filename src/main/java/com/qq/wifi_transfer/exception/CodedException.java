/*
 * Checked exception carrying an int code; wrapping another exception sets the code to -1.
 */
package com.qq.wifi_transfer.exception;

public final class CodedException extends Exception {

    private int code;

    public CodedException(int code) {
        this.code = code;
    }

    public CodedException(Exception e) {
        super(e);
        this.code = -1;
    }

    public final int getCode() {
        return this.code;
    }

}
