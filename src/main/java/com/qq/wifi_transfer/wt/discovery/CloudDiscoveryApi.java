/*
 * Builds and sends the four cloud discovery requests: fetch config, upload this node, delete it,
 * and fetch the node list. Each static method follows the same steps. It creates the request
 * message and attaches its callback, sets the command on a fresh JsonProtoParser, and builds a
 * header from that parser with the app's next id. It then sets op_source to 2, attaches the body,
 * and hands the command and message to the app's proto helper. Replies do not come back to the
 * caller; they reach GetConfigCallback, UploadNodeCallback, DelNodeCallback or GetListCallback.
 * The class keeps no fields, so calls share no state here.
 */
package com.qq.wifi_transfer.wt.discovery;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.proto.JsonProto;
import com.qq.wifi_transfer.proto.JsonProtoParser;

/**
 * wt云发现机制实现
 */
public final class CloudDiscoveryApi {

    /**
     * Sends a config request with an empty body; on a good reply GetConfigCallback writes the echo
     * and get-list intervals into CloudDiscoverManager.
     */
    public static void getConfig(WTApplication app) {
        JsonProto.DisGetConfigReqMessage getConfigReqMessage = new JsonProto.DisGetConfigReqMessage();
        getConfigReqMessage.setServiceCallback(new GetConfigCallback());

        JsonProtoParser protoParser = new JsonProtoParser();
        JsonProtoParser.CMD cmd = JsonProtoParser.CMD.DIS_GET_CONFIG;
        // setCmd is called before getCloudMessageReqHeader, and the same cmd is passed to
        // sendMessage at the end.
        protoParser.setCmd(cmd);

        // Each request makes its own call to app.nextId() for its header.
        JsonProto.MessageReqHeader reqHeader = protoParser.getCloudMessageReqHeader(app.nextId());
        // op_source is set to 2 in all four methods of this class.
        reqHeader.setOp_source(2);
        getConfigReqMessage.setReq_header(reqHeader);

        JsonProto.DisGetConfigReqMessage.DisGetConfigReqBody reqBody = new JsonProto.DisGetConfigReqMessage.DisGetConfigReqBody();
        getConfigReqMessage.setReq_Body(reqBody);
        // Nothing is returned; the outcome is seen only through the callback attached above.
        app.getProtoHelper().sendMessage(cmd, getConfigReqMessage);
    }

    /**
     * visible is unboxed before anything is sent, so a null visible throws NullPointerException and
     * no request goes out.
     */
    public static void upNode(WTApplication app, String apMac, String localMac, String localIp, String localName,
                              Boolean visible) {
        JsonProto.DisUpNodeReqMessage upNodeReqMessage = new JsonProto.DisUpNodeReqMessage();
        // UploadNodeCallback only logs, so a failed upload is not retried here.
        upNodeReqMessage.setServiceCallback(new UploadNodeCallback());

        JsonProtoParser protoParser = new JsonProtoParser();
        JsonProtoParser.CMD cmd = JsonProtoParser.CMD.DIS_UP_NODE;
        protoParser.setCmd(cmd);

        JsonProto.MessageReqHeader reqHeader = protoParser.getCloudMessageReqHeader(app.nextId());
        reqHeader.setOp_source(2);
        upNodeReqMessage.setReq_header(reqHeader);

        // visible true maps to status 0 and false to 1. The last body argument is always 1.
        int status;
        if (visible.booleanValue()) {
            status = 0;
        } else {
            status = 1;
        }
        // The strings are passed as given, then status and the fixed 1; for example visible false
        // gives status 1.
        JsonProto.DisUpNodeReqMessage.DisUpNodeReqBody reqBody =
                new JsonProto.DisUpNodeReqMessage.DisUpNodeReqBody(apMac, localMac, localIp, localName, status, 1);
        upNodeReqMessage.setReq_Body(reqBody);
        app.getProtoHelper().sendMessage(cmd, upNodeReqMessage);
    }

    /**
     * Names the node to remove by apMac and localMac, the same pair passed to upNode.
     */
    public static void delNode(WTApplication app, String apMac, String localMac) {
        JsonProto.DisDelNodeReqMessage delNodeReqMessage = new JsonProto.DisDelNodeReqMessage();
        // DelNodeCallback only logs the outcome, so nothing local changes when a delete fails.
        delNodeReqMessage.setServiceCallback(new DelNodeCallback());

        JsonProtoParser protoParser = new JsonProtoParser();
        JsonProtoParser.CMD cmd = JsonProtoParser.CMD.DIS_DEL_NODE;
        protoParser.setCmd(cmd);

        JsonProto.MessageReqHeader reqHeader = protoParser.getCloudMessageReqHeader(app.nextId());
        reqHeader.setOp_source(2);
        delNodeReqMessage.setReq_header(reqHeader);

        JsonProto.DisDelNodeReqMessage.DisDelNodeReqBody reqBody =
                new JsonProto.DisDelNodeReqMessage.DisDelNodeReqBody(apMac, localMac);
        delNodeReqMessage.setReq_Body(reqBody);
        app.getProtoHelper().sendMessage(cmd, delNodeReqMessage);
    }

    /**
     * apMac and localMac are passed on as strings, unchanged. GetListCallback calls resetFetching
     * on every outcome.
     */
    public static void getList(WTApplication app, String apMac, String localMac) {
        JsonProto.DisGetListReqMessage getListReqMessage = new JsonProto.DisGetListReqMessage();
        getListReqMessage.setServiceCallback(new GetListCallback());

        JsonProtoParser protoParser = new JsonProtoParser();
        JsonProtoParser.CMD cmd = JsonProtoParser.CMD.DIS_GET_LIST;
        protoParser.setCmd(cmd);

        JsonProto.MessageReqHeader reqHeader = protoParser.getCloudMessageReqHeader(app.nextId());
        reqHeader.setOp_source(2);
        getListReqMessage.setReq_header(reqHeader);

        JsonProto.DisGetListReqMessage.DisGetListReqBody reqBody =
                new JsonProto.DisGetListReqMessage.DisGetListReqBody(apMac, localMac);
        getListReqMessage.setReq_Body(reqBody);

        // On a good reply GetListCallback hands the node list to
        // CloudDiscoverManager.onNodesReceived.
        app.getProtoHelper().sendMessage(cmd, getListReqMessage);
    }

}
