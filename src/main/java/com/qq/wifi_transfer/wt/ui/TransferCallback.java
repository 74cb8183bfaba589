/*
 * Events the transfer panel raises when the control is raised, or is lowered before or after the
 * transfer finishes.
 */
package com.qq.wifi_transfer.wt.ui;

public interface TransferCallback {
    void onTransferPrepared();

    void onTransferCancelled();

    void onTransferCompleted();
}
