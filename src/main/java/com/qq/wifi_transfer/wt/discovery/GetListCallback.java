/*
 * Handles the reply to CloudDiscoveryApi.getList. onSuccess casts the result and checks the
 * message, the header, ret and the body in turn. A failed check logs a warning and calls
 * resetFetching. A full reply passes its node list to onNodesReceived on the CloudDiscoverManager
 * from the UpnpManager singleton. onError logs the code and stack trace, then resets as well.
 */
package com.qq.wifi_transfer.wt.discovery;

import android.util.Log;

import com.qq.wifi_transfer.exception.CodedException;
import com.qq.wifi_transfer.proto.HttpTransProtoHelper;
import com.qq.wifi_transfer.proto.JsonProto;
import com.qq.wifi_transfer.wt.device.UpnpManager;

import org.slf4j.LoggerFactory;

/**
 * Every path, success or any failure, ends in resetFetching, so CloudDiscoverManager always learns
 * the request is over.
 */
final class GetListCallback extends HttpTransProtoHelper.Callback {

    @Override
    public final void onSuccess(Object result) {
        // A result of another type throws ClassCastException here, before any reset; a null result
        // is handled by the check below.
        JsonProto.DisGetListRspMessage getListRspMessage = (JsonProto.DisGetListRspMessage) result;
        if (getListRspMessage == null || getListRspMessage.getRsp_header() == null) {
            LoggerFactory.getLogger("CloudDiscoveryHelper").warn("getNodeList failed.");
            UpnpManager.getInstance().getCloudDiscoverManager().resetFetching();
        } else {
            JsonProto.MessageRspHeader rspHeader = getListRspMessage.getRsp_header();
            if (rspHeader.getRet() != 0) {
                LoggerFactory.getLogger("CloudDiscoveryHelper").warn("getNodeList failed.ret=" + rspHeader.getRet());
                UpnpManager.getInstance().getCloudDiscoverManager().resetFetching();
            } else {
                // The body is read only after ret is 0, and it can still be missing.
                JsonProto.DisGetListRspMessage.DisGetListRspBody rspBody = getListRspMessage.getRsp_Body();
                if (rspBody == null) {
                    LoggerFactory.getLogger("CloudDiscoveryHelper").warn("getNodeList failed.body is null.");
                    UpnpManager.getInstance().getCloudDiscoverManager().resetFetching();
                } else {
                    // onNodesReceived runs before resetFetching, so the new list is in place when the
                    // request is marked finished.
                    UpnpManager.getInstance().getCloudDiscoverManager().onNodesReceived(rspBody.getNode_list());
                    UpnpManager.getInstance().getCloudDiscoverManager().resetFetching();
                    LoggerFactory.getLogger("CloudDiscoveryHelper").info("getNodeList suceess.");
                }

            }
        }
    }

    @Override
    public final void onError(CodedException e) {
        // Failures here are logged at warn level, while the config, upload and delete callbacks
        // log the error code at info.
        LoggerFactory.getLogger("CloudDiscoveryHelper").warn("getNodeList failed.code=" + e.getCode());
        LoggerFactory.getLogger("CloudDiscoveryHelper").warn(Log.getStackTraceString(e));
        UpnpManager.getInstance().getCloudDiscoverManager().resetFetching();
    }
}
