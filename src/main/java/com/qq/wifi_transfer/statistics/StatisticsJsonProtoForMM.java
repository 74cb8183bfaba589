/*
 * Plain holders for a statistics report: a report pairs one header with one body, and the body
 * holds a list of report items. The transfer item is a subtype of the base item that adds speed
 * and file details. Each holder has only constructors, so what a report carries is exactly its
 * field values. The header and base item constructors read live device and network state from the
 * application when they run. Their values therefore describe the moment an object is built, not
 * the moment it is sent.
 */
package com.qq.wifi_transfer.statistics;

import java.util.List;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;

public class StatisticsJsonProtoForMM {
    public static final String TAG = "StatisticsJsonProtoForMM";

    public static class StatisticReportMsgForMM {
        private StatisticsReportHeaderForMM req_header;
        private StatisticsReportBodyForMM req_body;

        public StatisticReportMsgForMM(StatisticsReportHeaderForMM header, StatisticsReportBodyForMM body) {
            this.req_header = header;
            this.req_body = body;
        }
    }

    public static class StatisticsReportHeaderForMM {
        private static final int PROTO_VERSION = 2;
        private static final int ENCRYPT = 0;
        private static final String CMD_FOR_MM= "wy_log_flow_bat_mm";
        /**
         * Fields the constructors do not set keep these defaults; the string fields left unset
         * stay empty text rather than null.
         */
        private int proto_ver = PROTO_VERSION;
        private int encrypt = ENCRYPT;
        private long uin;
        private String source = "wyFireAndroid";
        private String cmd = CMD_FOR_MM;
        private int msg_seq;
        private int dev_type = 1;
        private int os_type = 2;
        private int net_type = 0;
        private String client_ip = "";
        private String dev_id = "";
        private String device = "";
        private String device_info = "";
        private String os_ver = "";
        private String release_version = "";
        private String build = "";
        private String qua = "";

        public StatisticsReportHeaderForMM(long uin, int msg_seq, String release_version, String build) {
            // Network category, IP address, model, OS release and Wi-Fi MAC are sampled here from
            // the running app, so the application context must already be available whenever a
            // header is built.
            net_type = NetworkUtils.getNetworkCategory(WTApplication.getContext());
            client_ip = NetworkUtils.getIpAddress();
            device = android.os.Build.MODEL;
            os_ver = android.os.Build.VERSION.RELEASE;
            dev_id = NetUtils.getWifiMacAddress(WTApplication.getInstance());

            this.uin = uin;
            this.msg_seq = msg_seq;
            this.release_version = release_version;
            this.build = build;
        }

        public StatisticsReportHeaderForMM(long uin, int msg_seq, String release_version, String build, String qua, String device_info) {
            // Chains to the four-argument constructor first so the device fields are filled, then
            // adds the two extra strings; the shorter constructor leaves qua and device_info
            // empty.
            this(uin, msg_seq, release_version, build);
            this.qua = qua;
            this.device_info = device_info;
        }
    }

    public static class StatisticsReportBodyForMM {
        private List<StatisticsBaseReportItem> log_data;

        public StatisticsReportBodyForMM(List<StatisticsBaseReportItem> log_data) {
            // Stores the caller's list itself, so items added to that list later still appear in
            // this body.
            this.log_data = log_data;
        }
    }

    public static class StatisticsBaseReportItem {
        public String command_id = "";
        public int result_code = 0;
        public String opt_time = "";
        public int cost_time = 0;
        public int net_type = 0;//网络类型
        public Integer req_size = 0;
        public Integer rsp_size = 0;
        public String detail = "";

        public StatisticsBaseReportItem(String command_id, int result_code, String opt_time, int cost_time) {
            this.command_id = command_id;
            this.result_code = result_code;
            this.opt_time = opt_time;
            this.cost_time = cost_time;
            // The network category is read at construction, so each item records the connection in
            // use when the event was logged.
            net_type = NetworkUtils.getNetworkCategory(WTApplication.getContext());

        }

        public StatisticsBaseReportItem(String command_id, int result_code, String opt_time, int cost_time, Integer req_size, Integer rsp_size, String detail) {
            this(command_id, result_code, opt_time, cost_time);
            // The Integer sizes may be passed as null, which replaces the default 0.
            this.req_size = req_size;
            this.rsp_size = rsp_size;
            this.detail = detail;
        }

        /**
         * Builds an item with every default, including net_type 0, without touching the
         * application context.
         */
        public StatisticsBaseReportItem() {

        }
    }

    public static class StatisticsTransferReportItem extends StatisticsBaseReportItem {
        private int speed = 0;
        private int file_size = 0;
        private String file_name = null;

        public StatisticsTransferReportItem(String command_id, int result_code, String opt_time, int cost_time, Integer req_size, Integer rsp_size, String detail, int speed, int file_size, String file_name) {
            // Inherits the base fields, including the network category read during construction,
            // then adds the transfer figures.
            super(command_id, result_code, opt_time, cost_time, req_size, rsp_size, detail);
            this.speed = speed;
            this.file_size = file_size;
            this.file_name = file_name;
        }
    }
}
