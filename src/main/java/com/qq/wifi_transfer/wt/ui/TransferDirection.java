/*
 * Chooses the progress alignment and labels in WifiTransferWidget.setDirection: REV aligns to the
 * top, SND to the bottom.
 */
package com.qq.wifi_transfer.wt.ui;

public enum TransferDirection {
    REV, SND
}
