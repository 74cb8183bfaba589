/*
 * Logs the outcome of an upload-node request to the CloudDiscoveryHelper logger: one info line on
 * success, and on error the code at info level plus the stack trace at warn level; nothing else is
 * changed.
 */
package com.qq.wifi_transfer.wt.discovery;

import android.util.Log;

import com.qq.wifi_transfer.exception.CodedException;
import com.qq.wifi_transfer.proto.HttpTransProtoHelper;

import org.slf4j.LoggerFactory;

final class UploadNodeCallback extends HttpTransProtoHelper.Callback {

    @Override
    public final void onSuccess(Object result) {
        LoggerFactory.getLogger("CloudDiscoveryHelper").info("uploadNodeInfo success.");
    }

    @Override
    public final void onError(CodedException e) {
        LoggerFactory.getLogger("CloudDiscoveryHelper").info("uploadNodeInfo failed.code=" + e.getCode());
        LoggerFactory.getLogger("CloudDiscoveryHelper").warn(Log.getStackTraceString(e));
    }
}
