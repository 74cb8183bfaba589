/*
 * Empty abstract base that FileSaveTask extends. It declares no members.
 */
package com.qq.wifi_transfer.wt.saveas;

public abstract class SaveAsBase {
}
