/*
 * Builds cloud request headers and converts request and response bodies to and from JSON with Gson
 * for the commands in CMD. A caller sets the command with setCmd before getCloudMessageReqHeader,
 * which reads it. The static toJson and parseJson take the command as an argument instead.
 */
package com.qq.wifi_transfer.proto;

import com.google.gson.GsonBuilder;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.NetworkUtils;

import java.io.Reader;

/**
 * 云端协议的命令字与 JSON 编解码
 */
public class JsonProtoParser {

    /**
     * The enum name is the cmd sent in req_header.
     */
    public enum CMD {
        DIS_GET_CONFIG, DIS_UP_NODE, DIS_DEL_NODE, DIS_GET_LIST, DIS_CHECK_UPDATE
    }

    private CMD cmd;

    public void setCmd(CMD cmd) {
        this.cmd = cmd;
    }

    public JsonProto.MessageReqHeader getCloudMessageReqHeader(int msgSeq) {
        JsonProto.MessageReqHeader header = new JsonProto.MessageReqHeader();
        // cmd is null until setCmd is called, so calling this first throws NullPointerException.
        // The name itself is sent, e.g. "DIS_GET_LIST".
        header.setCmd(cmd.name());
        header.setMsg_seq(msgSeq);
        header.setSource(JsonProto.WYFIRE_ANDROID);
        header.setClient_ip(NetworkUtils.getIpAddress());
        header.setDev_id(WTApplication.getInstance().getWtDeviceId());
        return header;
    }

    public static String toJson(CMD cmd, JsonProto.BaseReqMessage req, boolean isIgnoreNull) {
        GsonBuilder builder = new GsonBuilder();
        // Gson leaves null fields out by default, and passing false writes them as JSON null.
        if (!isIgnoreNull) {
            builder.serializeNulls();
        }
        return builder.create().toJson(req);
    }

    /**
     * 按命令字解析应答
     */
    public static Object parseJson(CMD cmd, Reader reader) {
        Class<? extends JsonProto.BaseRspMessage> rspClass;
        // DIS_UP_NODE and DIS_DEL_NODE fall to the default and parse into BaseRspMessage, which
        // reads only its common fields.
        switch (cmd) {
            case DIS_GET_CONFIG:
                rspClass = JsonProto.DisGetConfigRspMessage.class;
                break;
            case DIS_GET_LIST:
                rspClass = JsonProto.DisGetListRspMessage.class;
                break;
            case DIS_CHECK_UPDATE:
                rspClass = JsonProto.QueryLatestAppRspMessage.class;
                break;
            default:
                rspClass = JsonProto.BaseRspMessage.class;
                break;
        }
        return new GsonBuilder().create().fromJson(reader, rspClass);
    }
}
