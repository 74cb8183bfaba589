/*
 * Nests a report header and a body into one request message. The body carries the OS type and the
 * list of item rows. The response shape exposes only its header, so renaming any field here
 * changes the keys sent or read.
 */
package com.qq.wifi_transfer.statistics;

import java.util.List;

import com.qq.wifi_transfer.proto.JsonProto;

/**
 * Request and item shapes for the operation report (wy_log_71); field names are the JSON keys.
 */
public class StatisticsJsonProto {

    public static class StatisticsReportMsgData {
        private StatisticsReportHeader req_header;
        private StatisticsReportBody req_body;

        public StatisticsReportMsgData(StatisticsReportHeader header, StatisticsReportBody body) {
            this.req_header = header;
            this.req_body = body;
        }
    }

    public static class StatisticsReportHeader {
        /**
         * proto_ver 2, encrypt 0 and the default source are fixed for every report. The
         * constructor sets only the other eight fields.
         */
        private int proto_ver = 2;
        private int encrypt = 0;
        private String source = StatisticsConstants.SOURCE_DEFAULT;
        private int net_type;
        private String dev_id;
        private String version;
        private String client_ip;
        private long uin;
        private String cmd;
        private int msg_seq;
        private int channel;

        /**
         * Three String parameters sit among the numeric ones, so swapping dev_id, version or
         * client_ip still compiles and goes out under the wrong keys.
         */
        public StatisticsReportHeader(int net_type, String dev_id, String version, String client_ip, long uin,
                String cmd, int msg_seq, int channel) {
            this.net_type = net_type;
            this.dev_id = dev_id;
            this.version = version;
            this.client_ip = client_ip;
            this.uin = uin;
            this.cmd = cmd;
            this.msg_seq = msg_seq;
            this.channel = channel;
        }
    }

    public static class StatisticsReportBody {
        private int os_type;
        private List<StatisticsReportItem> log_data;

        public StatisticsReportBody(int os_type, List<StatisticsReportItem> log_data) {
            this.os_type = os_type;
            this.log_data = log_data;
        }
    }

    /**
     * One operation row; the fields are the DAO's columns plus dev_id.
     */
    public static class StatisticsReportItem {
        /**
         * The fields are public, so a row can be filled one by one after the no-argument
         * constructor, and any field left unset stays 0 or null.
         */
        public int act_id;
        public int op_id;
        public String dev_id;
        public int service_id;
        public int file_cnt;
        public long file_size;
        public int dir_cnt;
        public long int_ext1;
        public String str_ext2;
        public String str_ext6;
        public String str_ext7;

        public StatisticsReportItem() {
        }

        /**
         * int_ext3 is kept in int_ext1, the one integer extra column the DAO stores.
         */
        public StatisticsReportItem(int act_id, int op_id, String dev_id, int service_id, long file_size,
                int dir_cnt, String str_ext2, long int_ext3) {
            // In this shape file_cnt, str_ext6 and str_ext7 keep their defaults. Example: int_ext3
            // = 5 yields int_ext1 = 5.
            this.act_id = act_id;
            this.op_id = op_id;
            this.dev_id = dev_id;
            this.service_id = service_id;
            this.file_size = file_size;
            this.dir_cnt = dir_cnt;
            this.str_ext2 = str_ext2;
            this.int_ext1 = int_ext3;
        }

        /**
         * Device info item: channel (or result), OS SDK, app version and model.
         */
        public StatisticsReportItem(int act_id, int op_id, int service_id, int channel, String dev_id,
                String os_sdk, String agent, String brand) {
            // Here int_ext1 holds the channel and str_ext2 the OS SDK, so the same columns mean
            // different things depending on which constructor built the row. file_size, file_cnt
            // and dir_cnt stay 0.
            this.act_id = act_id;
            this.op_id = op_id;
            this.service_id = service_id;
            this.int_ext1 = channel;
            this.dev_id = dev_id;
            this.str_ext2 = os_sdk;
            this.str_ext6 = agent;
            this.str_ext7 = brand;
        }
    }

    public static class StatisticsReportRspMsg {
        /**
         * Only the header is read from the reply, and other fields are ignored.
         */
        private JsonProto.MessageRspHeader rsp_header;

        public JsonProto.MessageRspHeader getRsp_header() {
            return rsp_header;
        }
    }
}
