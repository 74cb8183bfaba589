/*
 * Handles the reply to the request sent by CloudDiscoveryApi.getConfig. onSuccess casts the
 * result, then checks the message, the header, ret and the body, in that order. Once all pass, it
 * writes the two intervals from the body into the CloudDiscoverManager held by the UpnpManager
 * singleton. onError logs the error code and the stack trace.
 */
package com.qq.wifi_transfer.wt.discovery;

import android.util.Log;

import com.qq.wifi_transfer.exception.CodedException;
import com.qq.wifi_transfer.proto.HttpTransProtoHelper;
import com.qq.wifi_transfer.proto.JsonProto;
import com.qq.wifi_transfer.wt.device.UpnpManager;

import org.slf4j.LoggerFactory;

/**
 * Applies the cloud config. Only a reply with ret 0 and a body changes the echo and get-list
 * intervals. Every other outcome is only logged and leaves the current intervals in place.
 */
final class GetConfigCallback extends HttpTransProtoHelper.Callback {

    @Override
    public final void onSuccess(Object result) {
        // A result of another type throws ClassCastException here; a null result passes the cast
        // and is caught by the check below.
        JsonProto.DisGetConfigRspMessage getConfigRspMessage = (JsonProto.DisGetConfigRspMessage) result;
        if (getConfigRspMessage == null || getConfigRspMessage.getRsp_header() == null) {
            LoggerFactory.getLogger("CloudDiscoveryHelper").info("getConfig failed.");
        } else {
            JsonProto.MessageRspHeader rspHeader = getConfigRspMessage.getRsp_header();
            // A nonzero ret is logged with its value, so the server's code stays visible in the
            // log.
            if (rspHeader.getRet() != 0) {
                LoggerFactory.getLogger("CloudDiscoveryHelper").info("getConfig ret=" + rspHeader.getRet());
            } else if (getConfigRspMessage.getRsp_Body() == null) {
                // ret 0 without a body: nothing to apply.
                LoggerFactory.getLogger("CloudDiscoveryHelper").info("getConfig failed.");
            } else {
                JsonProto.DisGetConfigRspMessage.DisGetConfigRspBody rspBody = getConfigRspMessage.getRsp_Body();

                // Intervals are applied as received with no range check, so a zero or negative
                // value reaches the manager unchanged; echo is set before get-list.
                UpnpManager.getInstance().getCloudDiscoverManager().setEchoInterval(rspBody.getEchoInterval());
                UpnpManager.getInstance().getCloudDiscoverManager().setGetListInterval(rspBody.getGetListInterval());
                LoggerFactory.getLogger("CloudDiscoveryHelper").
                        info("getConfig success.echointerval=" + rspBody.getEchoInterval() + ",getlistinterval=" +
                                rspBody.getGetListInterval());
            }
        }
    }

    @Override
    public final void onError(CodedException e) {
        // The code is logged at info level and the full stack trace at warn level.
        LoggerFactory.getLogger("CloudDiscoveryHelper").info("getConfig failed.code=" + e.getCode());
        LoggerFactory.getLogger("CloudDiscoveryHelper").warn(Log.getStackTraceString(e));
    }
}
