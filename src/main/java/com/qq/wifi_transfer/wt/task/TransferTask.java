/*
 * A base runnable for one file transfer that holds the file info, a numeric state and an error
 * code, and notifies its listeners with key 1000 on each setState call. run does nothing here;
 * cancel raises both the cancelled and stop flags.
 */
package com.qq.wifi_transfer.wt.task;

import com.qq.wifi_transfer.wt.entity.TransferFileInfo;

public class TransferTask extends EventSource implements Runnable {
    private TransferFileInfo fileInfo;
    /**
     * Starts at 256; isDone is true only at 260, so a failed state such as 259 still counts as not
     * done.
     */
    private int state = 256;
    private boolean stopRequested = false;
    private boolean cancelled = false;
    private int errorCode;

    public final void setFileInfo(TransferFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public final TransferFileInfo getFileInfo() {
        return fileInfo;
    }

    public final void setState(int state) {
        this.state = state;
        // 1000: state change notification
        notifyListeners(1000);
    }

    public final int getState() {
        return state;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void requestStop() {
        stopRequested = true;
    }

    public final boolean isStopRequested() {
        return stopRequested;
    }

    @Override
    public void run() {

    }

    public final void cancel() {
        // Also sets stopRequested, so isStopRequested turns true after a cancel.
        cancelled = true;
        stopRequested = true;
    }

    // 260 is the completed state
    public final boolean isDone() {
        return state == 260;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
