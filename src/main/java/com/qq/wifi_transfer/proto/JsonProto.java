/*
 * Plain data holders for a JSON request and response protocol, plus a few shared integer
 * constants. Every request extends BaseReqMessage, which carries a MessageReqHeader and a callback
 * of HttpTransProtoHelper.Callback type. Every response extends BaseRspMessage, which carries a
 * MessageRspHeader with a return code, command and sequence number. Concrete pairs wrap a typed
 * body: querying the latest app version, and updating, deleting, listing and configuring nodes
 * keyed by ap_mac and local_mac. The only logic is the op_source range check and the default
 * callback, which logs failures and non-zero return codes and does nothing else.
 */
package com.qq.wifi_transfer.proto;

import com.qq.wifi_transfer.exception.CodedException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonProto {

    public static final int QQSAFEGUARD = 30109;
    public static final int WYFIRE_ANDROID = 30230;

    /**
     * Flag values for MessageReqHeader.rsp_compressed; both header constructors start from the
     * GZIP value 1, so NONE must be set explicitly when wanted.
     */
    public final static int QQDISK_RSP_COMPRESSED_NONE = 0;             //不压缩应答的body数据
    public final static int QQDISK_RSP_COMPRESSED_GZIP = 1;             //压缩应答的body数据

    /**
     * Integer flag pair 0 and 1 with directory-deletion names; nothing else in this file consults
     * them.
     */
    public final static int QQDISK_DIR_DEL_NONCURSIVE = 0;
    public final static int QQDISK_DIR_DEL_CURSIVE = 1;

    /**
     * Integer flag pair 0 and 1; the inline comments describe the on and off cases for returning
     * the main key.
     */
    public final static int QQDISK_QUERY_GET_MAIN_KEY_OFF = 0;             //不需要返回主键
    public final static int QQDISK_QUERY_GET_MAIN_KEY_ON = 1;             //需要返回主键

    /**
     * Header sent with every request; the outer message holds it in req_header, and the getters
     * and setters only copy fields in and out.
     */
    public static class MessageReqHeader {
        //协议版本
        private int main_v;                //主版本号
        private int sub_v;                 //子版本号
        private int encrypt;               //加密算法
        //消息ID
        private int proto_ver;             //协议ID
        private String cmd;                //命令字
        private int msg_seq;               //消息流水号
        private int source;                // 配置请求方标识

        //客户端IP
        private String client_ip;          //客户端IP
        /**
         * Starts at QQDISK_RSP_COMPRESSED_GZIP in both constructors rather than at the int default
         * 0.
         */
        private int rsp_compressed;        //应答是否告诉服务端应答数据包body部分压缩

        /**
         * Kept within 0, 1 or 2 by setOp_source; the initializer and the full constructor both
         * leave it at 0.
         */
        private int op_source = 0;
        /**
         * build_v, net_type and dev_id are set by neither constructor, so they stay 0, 0 and null
         * until their setters run.
         */
        private int build_v;
        private int net_type;
        private int wtlogin;

        private String account;
        // 设备标识
        private String dev_id;

        /**
         * All fields except rsp_compressed and op_source keep Java defaults: ints 0 and strings
         * null.
         */
        public MessageReqHeader() {
            rsp_compressed = QQDISK_RSP_COMPRESSED_GZIP;
        }

        /**
         * Fills the routing and identity fields in one call and forces op_source and wtlogin to 0
         * and rsp_compressed to GZIP, overwriting nothing set earlier since the object is new.
         */
        public MessageReqHeader(int main_v, int sub_v, int encrypt, int proto_ver,
                                String cmd, int msg_seq, int source, String client_ip, String account) {
            this.main_v = main_v;
            this.sub_v = sub_v;
            this.encrypt = encrypt;
            this.proto_ver = proto_ver;
            this.cmd = cmd;
            this.msg_seq = msg_seq;
            this.source = source;
            this.client_ip = client_ip;
            this.op_source = 0;
            this.rsp_compressed = QQDISK_RSP_COMPRESSED_GZIP;
            this.wtlogin = 0;
            this.account = account;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getSource() {
            return this.source;
        }

        public void setMain_v(int main_v) {
            this.main_v = main_v;
        }

        public int getMain_v() {
            return this.main_v;
        }

        public void setSub_v(int sub_v) {
            this.sub_v = sub_v;
        }

        public int getSub_v() {
            return this.sub_v;
        }

        public void setEncrypt(int encrypt) {
            this.encrypt = encrypt;
        }

        public int getEncrypt() {
            return this.encrypt;
        }

        public void setProto_ver(int proto_ver) {
            this.proto_ver = proto_ver;
        }

        public int getProto_ver() {
            return this.proto_ver;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getCmd() {
            return this.cmd;
        }

        public void setMsg_seq(int msg_seq) {
            this.msg_seq = msg_seq;
        }

        public int getMsg_seq() {
            return this.msg_seq;
        }

        public String getClient_ip() {
            return this.client_ip;
        }

        public void setClient_ip(String client_ip) {
            this.client_ip = client_ip;
        }

        public int getRsp_compressed() {
            return this.rsp_compressed;
        }

        public void setRsp_compressed(int rsp_compressed) {
            this.rsp_compressed = rsp_compressed;
        }

        public int getOp_source() {
            return op_source;
        }

        public void setOp_source(int op_source) {
            // Rejects anything outside 0 to 2 before assigning, so a bad call such as
            // setOp_source(3) throws IllegalArgumentException with the message ending in 3 and
            // leaves the previous value in place.
            if (op_source != 0 && op_source != 1 && op_source != 2) {
                throw new IllegalArgumentException("the opSource must be 0,1,2. the wrong opSource:"
                        + op_source);
            }
            this.op_source = op_source;
        }

        public int getBuild_v() {
            return build_v;
        }

        public void setBuild_v(int build_v) {
            this.build_v = build_v;
        }

        public int getNet_type() {
            return net_type;
        }

        public void setNet_type(int net_type) {
            this.net_type = net_type;
        }

        public int getWtlogin() {
            return wtlogin;
        }

        public void setWtlogin(int wtlogin) {
            this.wtlogin = wtlogin;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setDev_id(String dev_id) { this.dev_id = dev_id; }

        public String getDev_id() {
            return this.dev_id;
        }
    }

    /**
     * Header read back from every response; ret is the code the default callback tests against 0.
     */
    public static class MessageRspHeader {
        //返回码
        private int ret;

        //协议ID
        private String cmd;

        //消息流水号
        private int msg_seq;

        /**
         * Leaves ret at 0, cmd null and msg_seq 0 until the setters run.
         */
        public MessageRspHeader() {
        }

        public MessageRspHeader(int ret, String cmd, int msg_seq) {
            this.ret = ret;
            this.cmd = cmd;
            this.msg_seq = msg_seq;
        }

        public void setRet(int ret) {
            this.ret = ret;
        }

        public int getRet() {
            return this.ret;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getCmd() {
            return this.cmd;
        }

        public void setMsg_seq(int msg_seq) {
            this.msg_seq = msg_seq;
        }

        public int getMsg_seq() {
            return this.msg_seq;
        }
    }

    /**
     * Base for every request message; subclasses assign req_header directly because the field is
     * protected.
     */
    public static class BaseReqMessage {
        /**
         * Marked transient, like mCallback, so serializers that honor the modifier skip it and
         * only header and body fields remain.
         */
        private static final transient String TAG = "BaseReqMessage";

        protected MessageReqHeader req_header;

        /**
         * Default handler used until setServiceCallback replaces it; it only logs and never
         * rethrows or retries.
         */
        private transient HttpTransProtoHelper.Callback mCallback = new HttpTransProtoHelper.Callback() {

            @Override
            public void onError(CodedException e) {
                // The message text may be whatever the CodedException carries; the logger is
                // looked up by TAG on each call instead of being cached in a field.
                String errMsg = e.getMessage();
                Logger logger = LoggerFactory.getLogger(TAG);
                logger.error(errMsg);
            }

            @Override
            public void onSuccess(Object resultObj) {
                // The cast assumes the result is a BaseRspMessage or subclass; any other non-null
                // type throws ClassCastException here before any check runs.
                BaseRspMessage result = (BaseRspMessage) resultObj;
                // A missing response and a response without a header are treated alike and both
                // logged as a failure to get a response.
                if (result == null || result.getRsp_header() == null) {
                    Logger logger = LoggerFactory.getLogger(TAG);
                    logger.warn("failed to get response");
                } else if (result.getRsp_header() != null) {
                    // Only a non-zero ret is logged; for example ret -1 logs the warning ending in
                    // "error code: -1", while ret 0 logs nothing.
                    if (result.getRsp_header().getRet() != 0) {
                        Logger logger = LoggerFactory.getLogger(TAG);
                        logger.warn("failed to get the correct response, error code: " +
                                          result.getRsp_header().getRet());
                    }
                }
            }

            // This overload ignores priv_data and reports only the exception through the
            // one-argument onError.
            @Override
            public void onError(CodedException e, Object priv_data) {
                onError(e);
            }

            // This overload ignores priv_data and reuses the one-argument onSuccess.
            @Override
            public void onSuccess(Object resultObj, Object priv_data) {
                onSuccess(resultObj);
            }
        };

        /**
         * Returns either the default logging callback or whatever was last passed to
         * setServiceCallback, including null if null was passed.
         */
        public HttpTransProtoHelper.Callback getCallback() {
            return mCallback;
        }

        /**
         * Replaces the default callback for this message instance only; the other message objects
         * keep their own.
         */
        public void setServiceCallback(HttpTransProtoHelper.Callback callbackInfo) {
            this.mCallback = callbackInfo;
        }

        public void setReq_header(MessageReqHeader req_header) {
            this.req_header = req_header;
        }

        public MessageReqHeader getReq_header() {
            return this.req_header;
        }
    }

    /**
     * Base for every response; rsp_header has package access so response constructors in this file
     * assign it without the setter.
     */
    public static class BaseRspMessage {
        MessageRspHeader rsp_header;

        public MessageRspHeader getRsp_header() {
            return this.rsp_header;
        }

        public void setRsp_header(MessageRspHeader rsp_header) {
            this.rsp_header = rsp_header;
        }
    }

    /**
     * Request for the latest app version; unlike the node messages its accessors are spelled
     * getReq_body and setReq_body with a lowercase b.
     */
    public static class QueryLatestAppReqMessage extends BaseReqMessage {

        private QueryLatestAppReqBody req_body;

        public QueryLatestAppReqBody getReq_body() {
            return req_body;
        }

        public void setReq_body(QueryLatestAppReqBody req_body) {
            this.req_body = req_body;
        }

        /**
         * Request payload with two ints: local_ver and auto; neither is checked or defaulted here,
         * so both stay 0 unless set.
         */
        public static class QueryLatestAppReqBody {
            private int local_ver;
            private int auto;

            public int getLocal_ver() {
                return local_ver;
            }

            public void setLocal_ver(int local_ver) {
                this.local_ver = local_ver;
            }

            public int getAuto() {
                return auto;
            }

            public void setAuto(int auto) {
                this.auto = auto;
            }
        }
    }

    /**
     * Response to the latest-app query; rsp_body stays null until setRsp_body runs.
     */
    public static class QueryLatestAppRspMessage extends BaseRspMessage {

        private QueryLatestAppRspBody rsp_body;

        public QueryLatestAppRspBody getRsp_body() {
            return rsp_body;
        }

        public void setRsp_body(QueryLatestAppRspBody rsp_body) {
            this.rsp_body = rsp_body;
        }

        /**
         * Response payload describing an app package: version number and name, update type, url,
         * name, size, md5 and free text, all stored as given.
         */
        public static class QueryLatestAppRspBody {
            private int latest_ver;
            private String ver_name;
            private int update_type;
            private String url;
            private String app_name;
            /**
             * Held as int, so a size stored here cannot exceed Integer.MAX_VALUE.
             */
            private int app_size;
            private String app_md5;
            private String app_info;

            public int getLatest_ver() {
                return latest_ver;
            }

            public void setLatest_ver(int latest_ver) {
                this.latest_ver = latest_ver;
            }

            public String getVer_name() {
                return ver_name;
            }

            public void setVer_name(String ver_name) {
                this.ver_name = ver_name;
            }

            public int getUpdate_type() {
                return update_type;
            }

            public void setUpdate_type(int update_type) {
                this.update_type = update_type;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getApp_name() {
                return app_name;
            }

            public void setApp_name(String app_name) {
                this.app_name = app_name;
            }

            public int getApp_size() {
                return app_size;
            }

            public void setApp_size(int app_size) {
                this.app_size = app_size;
            }

            public String getApp_md5() {
                return app_md5;
            }

            public void setApp_md5(String app_md5) {
                this.app_md5 = app_md5;
            }

            public String getApp_info() {
                return app_info;
            }

            public void setApp_info(String app_info) {
                this.app_info = app_info;
            }
        }
    }

    /**
     * Request that sends one node's details keyed by ap_mac and local_mac; its accessors are
     * spelled with a capital B in Req_Body.
     */
    public static class DisUpNodeReqMessage extends BaseReqMessage {
        /**
         * Declares only the six-argument constructor, so Java adds no no-argument one and every
         * field must be supplied at construction.
         */
        public static class DisUpNodeReqBody {
            private String ap_mac;
            private String local_mac;
            private String local_ip;
            private String local_name;
            private int invisible;
            private int dev_type;

            public DisUpNodeReqBody(String ap_mac, String local_mac, String local_ip, String local_name, int invisible, int dev_type) {
                this.ap_mac = ap_mac;
                this.local_mac = local_mac;
                this.local_ip = local_ip;
                this.local_name = local_name;
                this.invisible = invisible;
                this.dev_type = dev_type;
            }

            public String getAp_mac() {
                return ap_mac;
            }

            public void setAp_mac(String ap_mac) {
                this.ap_mac = ap_mac;
            }

            public String getLocal_mac() {
                return local_mac;
            }

            public void setLocal_mac(String local_mac) {
                this.local_mac = local_mac;
            }

            public String getLocal_ip() {
                return local_ip;
            }

            public void setLocal_ip(String local_ip) {
                this.local_ip = local_ip;
            }

            public String getLocal_name() {
                return local_name;
            }

            public void setLocal_name(String local_name) {
                this.local_name = local_name;
            }

            public int getInvisible() {
                return invisible;
            }

            public void setInvisible(int invisible) {
                this.invisible = invisible;
            }

            public int getDev_type() {
                return dev_type;
            }

            public void setDev_type(int dev_type) {
                this.dev_type = dev_type;
            }
        }

        /**
         * Package access, so classes in this package can read it without getReq_Body.
         */
        DisUpNodeReqBody req_body;

        /**
         * Leaves req_header and req_body null; both must be set before the message is usable.
         */
        public DisUpNodeReqMessage() {
            super();
        }

        /**
         * Assigns the inherited req_header directly; the callback stays the default logging one
         * until setServiceCallback runs.
         */
        public DisUpNodeReqMessage(MessageReqHeader req_header, DisUpNodeReqBody req_body) {
            super();
            this.req_header = req_header;
            this.req_body = req_body;
        }

        public void setReq_Body(DisUpNodeReqBody req_body) {
            this.req_body = req_body;
        }

        public DisUpNodeReqBody getReq_Body() {
            return this.req_body;
        }
    }

    /**
     * Request that carries only the ap_mac and local_mac pair, with the same constructor and
     * accessor layout as DisUpNodeReqMessage.
     */
    public static class DisDelNodeReqMessage extends BaseReqMessage {
        /**
         * Like DisUpNodeReqBody, it declares only a two-argument constructor, so both values must
         * be given when it is built.
         */
        public static class DisDelNodeReqBody {
            private String ap_mac;
            private String local_mac;

            public DisDelNodeReqBody(String ap_mac, String local_mac) {
                this.ap_mac = ap_mac;
                this.local_mac = local_mac;
            }

            public String getAp_mac() {
                return ap_mac;
            }

            public void setAp_mac(String ap_mac) {
                this.ap_mac = ap_mac;
            }

            public String getLocal_mac() {
                return local_mac;
            }

            public void setLocal_mac(String local_mac) {
                this.local_mac = local_mac;
            }
        }

        DisDelNodeReqBody req_body;

        public DisDelNodeReqMessage() {
            super();
        }

        /**
         * Sets header and body together; the default callback is kept.
         */
        public DisDelNodeReqMessage(MessageReqHeader req_header, DisDelNodeReqBody req_body) {
            super();
            this.req_header = req_header;
            this.req_body = req_body;
        }

        public void setReq_Body(DisDelNodeReqBody req_body) {
            this.req_body = req_body;
        }

        public DisDelNodeReqBody getReq_Body() {
            return this.req_body;
        }
    }

    /**
     * Request whose body is the same ap_mac and local_mac pair as the delete request; the response
     * arrives as DisGetListRspMessage.
     */
    public static class DisGetListReqMessage extends BaseReqMessage {
        /**
         * Only a two-argument constructor, so both values must be supplied when it is built.
         */
        public static class DisGetListReqBody {
            private String ap_mac;
            private String local_mac;

            public DisGetListReqBody(String ap_mac, String local_mac) {
                this.ap_mac = ap_mac;
                this.local_mac = local_mac;
            }

            public String getAp_mac() {
                return ap_mac;
            }

            public void setAp_mac(String ap_mac) {
                this.ap_mac = ap_mac;
            }

            public String getLocal_mac() {
                return local_mac;
            }

            public void setLocal_mac(String local_mac) {
                this.local_mac = local_mac;
            }
        }

        DisGetListReqBody req_body;

        public DisGetListReqMessage() {
            super();
        }

        /**
         * Sets header and body together; the default callback is kept.
         */
        public DisGetListReqMessage(MessageReqHeader req_header, DisGetListReqBody req_body) {
            super();
            this.req_header = req_header;
            this.req_body = req_body;
        }

        public void setReq_Body(DisGetListReqBody req_body) {
            this.req_body = req_body;
        }

        public DisGetListReqBody getReq_Body() {
            return this.req_body;
        }
    }

    /**
     * Response carrying a list of node entries; the constructor taking a header and body assigns
     * the package-access rsp_header directly.
     */
    public static class DisGetListRspMessage extends BaseRspMessage {
        /**
         * One list entry: the fields of DisUpNodeReqBody without ap_mac, all settable through the
         * no-argument constructor and setters.
         */
        public static class NodeListInfo {
            private String local_mac;
            private String local_ip;
            private String local_name;
            private int invisible;
            private int dev_type;

            public String getLocal_mac() {
                return local_mac;
            }

            public void setLocal_mac(String local_mac) {
                this.local_mac = local_mac;
            }

            public String getLocal_ip() {
                return local_ip;
            }

            public void setLocal_ip(String local_ip) {
                this.local_ip = local_ip;
            }

            public String getLocal_name() {
                return local_name;
            }

            public void setLocal_name(String local_name) {
                this.local_name = local_name;
            }

            public int getInvisible() {
                return invisible;
            }

            public void setInvisible(int invisible) {
                this.invisible = invisible;
            }

            public int getDev_type() {
                return dev_type;
            }

            public void setDev_type(int dev_type) {
                this.dev_type = dev_type;
            }
        }

        /**
         * node_list stays null after the no-argument constructor, so callers must treat a null
         * list the same as a missing list.
         */
        public static class DisGetListRspBody {
            private List<NodeListInfo> node_list;

            public DisGetListRspBody() {

            }

            /**
             * Stores the given list reference as is, so later changes to that list show through
             * getNode_list.
             */
            public DisGetListRspBody(List<NodeListInfo> node_list) {
                this.node_list = node_list;
            }

            public List<NodeListInfo> getNode_list() {
                return node_list;
            }

            public void setNode_list(List<NodeListInfo> node_list) {
                this.node_list = node_list;
            }
        }

        DisGetListRspBody rsp_body;

        public DisGetListRspMessage() {
            super();
        }

        public DisGetListRspMessage(MessageRspHeader rsp_header, DisGetListRspBody rsp_body) {
            super();
            this.rsp_header = rsp_header;
            this.rsp_body = rsp_body;
        }

        public void setRsp_Body(DisGetListRspBody rsp_body) {
            this.rsp_body = rsp_body;
        }

        public DisGetListRspBody getRsp_Body() {
            return this.rsp_body;
        }
    }

    /**
     * Request for the node configuration; its body type declares no fields at all.
     */
    public static class DisGetConfigReqMessage extends BaseReqMessage {
        /**
         * Declares no fields, so an instance adds nothing beyond the object itself.
         */
        public static class DisGetConfigReqBody {

        }

        DisGetConfigReqBody req_body;

        public DisGetConfigReqMessage() {
            super();
        }

        /**
         * Sets header and body together; the default callback is kept.
         */
        public DisGetConfigReqMessage(MessageReqHeader req_header, DisGetConfigReqBody req_body) {
            super();
            this.req_header = req_header;
            this.req_body = req_body;
        }

        public void setReq_Body(DisGetConfigReqBody req_body) {
            this.req_body = req_body;
        }

        public DisGetConfigReqBody getReq_Body() {
            return this.req_body;
        }
    }

    /**
     * Response holding two long interval values, echo and get-list, with no unit stated in the
     * code.
     */
    public static class DisGetConfigRspMessage extends BaseRspMessage {
        /**
         * Accessor names getEchoInterval and getGetListInterval do not match the snake_case fields
         * echo_interval and getlist_interval, so code that pairs fields with accessors by name
         * must use each spelling as it stands.
         */
        public static class DisGetConfigRspBody {
            private long echo_interval;
            private long getlist_interval;

            /**
             * Stores the value unchecked; zero or negative values are kept as given.
             */
            public void setEchoInterval(long echo_interval) {
                this.echo_interval = echo_interval;
            }

            public long getEchoInterval() {
                return this.echo_interval;
            }

            public void setGetListInterval(long getlist_interval) {
                this.getlist_interval = getlist_interval;
            }

            public long getGetListInterval() {
                return this.getlist_interval;
            }
        }

        /**
         * Package access, so classes in this package can read it without getRsp_Body; it stays
         * null after the no-argument constructor.
         */
        DisGetConfigRspBody rsp_body;

        public DisGetConfigRspMessage() {
            super();
        }

        /**
         * Assigns the inherited rsp_header directly along with the body.
         */
        public DisGetConfigRspMessage(MessageRspHeader rsp_header, DisGetConfigRspBody rsp_body) {
            super();
            this.rsp_header = rsp_header;
            this.rsp_body = rsp_body;
        }

        public void setRsp_Body(DisGetConfigRspBody rsp_body) {
            this.rsp_body = rsp_body;
        }

        public DisGetConfigRspBody getRsp_Body() {
            return this.rsp_body;
        }
    }
}
