package com.qq.wifi_transfer.util;

public final class LogUploadManager {
  /**
   * 0x8000 is 32 * 1024 = 32768 bytes, held as a long.
   */
  private static long bufferSize = 0x8000; // 32kb
}
