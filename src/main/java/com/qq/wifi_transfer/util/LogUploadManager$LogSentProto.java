package com.qq.wifi_transfer.util;

/**
 * Empty holder; the message classes are separate top-level types.
 */
public class LogUploadManager$LogSentProto {}
