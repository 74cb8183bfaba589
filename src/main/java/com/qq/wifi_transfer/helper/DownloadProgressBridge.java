/*
 * Adapts the downloader's listener calls to the owning DownloadTask: progress values are forwarded
 * into publishProgress, and the task's cancel state is reported back so the download can stop.
 */
package com.qq.wifi_transfer.helper;

final class DownloadProgressBridge extends DownloadListener {
  final DownloadTask owner;

  DownloadProgressBridge(DownloadTask owner) {
    this.owner = owner;
  }

  @Override
  public void onProgress(int progress) {
    owner.reportProgress(new Integer[] { progress });
  }

  @Override
  public Boolean isCancelled() {
    return Boolean.valueOf(owner.isCancelled());
  }
}
