/*
 * Collects app usage statistics and posts them as JSON over HTTP every few minutes. One shared
 * instance owns a StatisticsDatas store, which the insertStatistics overloads feed. A timer task,
 * started and stopped by the caller, reads the store back every three minutes. It posts device
 * info and the pending operation items, and deletes the posted items only after the server
 * confirms. forceReport runs the same report at once and shares a lock with the timer run. A count
 * of report ticks decides when device info is resent, about once a day.
 */
package com.qq.wifi_transfer.statistics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.DnsUtils;
import com.qq.wifi_transfer.util.IniReader;
import com.qq.wifi_transfer.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

public class StatisticsReportHelper {

    public static final String STAT_HOST = "report.example";//统计上报域名
    public static final String STAT_FILE = "/wy_log.fcg"; //统计上报的文件路径
    private static final int TIME_PERIOD = 180000; //上报周期,3分钟
    private static final String TAG = "StatisticsDatas";
    private static final int COUNT_TIME = 480; //24小时

    /**
     * Counts report ticks since device info was last flagged; only the report task changes it.
     */
    int mCountTime = 0;

    Application mContext;
    private StatisticsReportTimerTask mTask;
    private Timer mStatisticsReportTimer = null;
    StatisticsDatas mStatisticsDatas = null;

    /**
     * Starts true, so the first report after launch sends device info; it is set again every
     * COUNT_TIME ticks and cleared only after a successful post.
     */
    AtomicBoolean bSendDeviceInfo = new AtomicBoolean(true);
    /**
     * Foreground state seen at the previous tick, used to spot a return from background.
     */
    boolean isAppActivate = true;

    private static StatisticsReportHelper sStatistcsReportHelper = null;

    public static synchronized StatisticsReportHelper getInstance(Context context) {
        if (sStatistcsReportHelper == null) {
            // The store and the application context are set only on first creation; later calls
            // return the same instance and ignore their context argument.
            sStatistcsReportHelper = new StatisticsReportHelper();
            sStatistcsReportHelper.mStatisticsDatas = new StatisticsDatas(context);
            sStatistcsReportHelper.mContext = (Application) context.getApplicationContext();
            // Runs once per process, since it sits inside the first-creation branch.
            disableConnectionReuseIfNecessary();
        }
        return sStatistcsReportHelper;
    }

    public void startStatisticsReportTimer() {
        try {
            // A running timer is kept as is, so repeated calls do not schedule a second task.
            if(mStatisticsReportTimer == null) {
                mStatisticsReportTimer = new Timer("Statistics Report Timer");
                mTask = new StatisticsReportTimerTask(this);
                // The first report runs one second after start, then every TIME_PERIOD ms;
                // schedule throws IllegalStateException if the timer was cancelled or the task
                // already scheduled, and that is logged rather than thrown on.
                mStatisticsReportTimer.schedule(mTask, 1000, TIME_PERIOD);
            }
        } catch(IllegalStateException e) {
            LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
        }  
    }

    public void stopStatisticsReportTimer() {
        if(mStatisticsReportTimer != null) {
            // A cancelled Timer cannot be reused, so both references are cleared and the next
            // start builds a new timer and task.
            mStatisticsReportTimer.cancel();
            mTask = null;
            mStatisticsReportTimer = null;
        }
    }

    public void forceReport() {
        // Reads the field once so a concurrent stop cannot clear it between the check and the
        // call; with no timer started this does nothing.
        StatisticsReportTimerTask task = mTask;
        if(task != null) {
            task.forceReport();
        }
    }

    public void insertStatistics(int commandId) {
        // Every overload drops the event when the store is missing and fills fixed values for
        // arguments it does not take; this one passes result 0, no cost, null detail and count 0.
        if(mStatisticsDatas != null) {
            mStatisticsDatas.insertStatistics(commandId, 0, 0, 0, null, 0);
        }
    }

    public void insertStatistics(int commandId, long costTime, String detail) {
        if(mStatisticsDatas != null) {
            mStatisticsDatas.insertStatistics(commandId, 1, costTime, 0, detail, 1);
        }
    }

    public void insertStatistics(int commandId, int resultCode, int sameTimeCnt) {
        if(mStatisticsDatas != null) {
            mStatisticsDatas.insertStatistics(commandId, resultCode, 0, 0, null, sameTimeCnt);
        }
    }

    public void insertStatistics(String key, int costTime, String detail, int count) {
        if(mStatisticsDatas != null) {
            mStatisticsDatas.insertStatistics(key, costTime, detail, count);
        }
    }

	//定时上报任务
    private class StatisticsReportTimerTask extends TimerTask {

        /**
         * Reference to the owning helper; as an inner class the task also reads the helper's
         * fields directly.
         */
        final StatisticsReportHelper mReportHandler;

        StatisticsReportTimerTask(StatisticsReportHelper handler) {
            mReportHandler = handler;
        }

        @Override
        public void run() {
            // Timer runs and manual calls go through the same synchronized method.
            forceReport();
        }

        // The timer thread and an app thread may report at once; the lock keeps them from posting
        // the same queued items twice.
        public synchronized void forceReport() {
            // A tick that finds the app back in foreground after a background tick adds one extra
            // count. Example: when mCountTime passes 480 it resets to 0 and device info is
            // flagged, and at one tick per 3 minutes 480 ticks are 1440 minutes. Counting happens
            // before the network check, so offline ticks still count.
            boolean isActive = isAppRunOnForeground();
            if(!isAppActivate && isActive) {
                //后台返回
                mCountTime ++;
            }
            isAppActivate = isActive;
            mCountTime ++;
            if(mCountTime > COUNT_TIME) {// 24小时
                mCountTime = 0;
                bSendDeviceInfo.set(true);
            }
            // With no network nothing is posted, and pending items stay in the store for a later
            // tick.
            if(!NetworkUtils.isNetworkConnected(mContext)) {
                return;
            }

            if(mStatisticsDatas == null) {
                return;
            }

            String statJson;

            // Channel id 0 means not yet read or not configured, so the file is read again on each
            // report until a non-zero value appears; reporting goes ahead with 0 either way.
            if (mChannelId == 0) {
                //尝试去获取下，如果没有也没关系，保证上报逻辑正确
                readChannelId();
            }

            // 上报设备信息
            if(bSendDeviceInfo.get()) {
                // On failure the flag stays set, so device info is retried on the next tick before
                // operation data.
                statJson = mStatisticsDatas.getDeviceInfJsonData(mChannelId);
                if (postHttpData(statJson)) {
                    bSendDeviceInfo.set(false);
                } else {
                    LoggerFactory.getLogger(TAG).warn("deviceInfo statistics report failed!");
                }
            }

            // 上报操作数据
            Map<Long, StatisticsJsonProto.StatisticsReportItem> opInfoMap = mStatisticsDatas.getStatisticsOp();
            // Copies the values so the list stays fixed while the post runs.
            List<StatisticsJsonProto.StatisticsReportItem> opInfoList = new ArrayList<StatisticsJsonProto.StatisticsReportItem>(opInfoMap.values());
            if(opInfoList.size() != 0) {
                statJson = mStatisticsDatas.buildOpJsonData(opInfoList, mChannelId);
                if(postHttpData(statJson)) {
                    // Only the snapshot's keys are passed for deletion, so items inserted after
                    // the snapshot wait for the next report; on failure nothing is deleted and the
                    // same items are sent again.
                    mStatisticsDatas.deleteOpItems(opInfoMap.keySet());
                } else {
                    LoggerFactory.getLogger(TAG).warn("op statistics report failed!");
                }
            }
        }

        private int mChannelId = 0;

        //读取Channel_id
        private void readChannelId() {

            // try-with-resources closes the asset stream even when reading fails; an IOException
            // leaves mChannelId unchanged.
            try (InputStream is = mContext.getAssets().open("channel.ini")) {
                IniReader iniReader = new IniReader(is);
                String value = iniReader.getProperty("CHANNEL");
                mChannelId = value != null ? Integer.valueOf(value) : 0;//没有配置时默认channel id为0
                LoggerFactory.getLogger(TAG).info("channel:" + mChannelId);
            } catch(IOException e) {
                LoggerFactory.getLogger(TAG).error("");
                LoggerFactory.getLogger(TAG).error(Log.getStackTraceString(e));
            }
        }

        private void setHttpHeader(HttpURLConnection con) throws ProtocolException {
            // Must run before connect, because request properties and the method cannot be changed
            // once connected.
            con.setRequestProperty("User-Agent", "TX_WEIYUN_IOS");
            con.setRequestProperty("Proxy-Connection", "Keep-Alive");
            con.setRequestProperty("Pragma", "no-cache");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
        }	


        //post json数据
        private boolean postHttpData(String json) {
            // Returns true only when the server answers HTTP 200 and the JSON response has a
            // header whose ret is 0; any other status, an unparsable body or a caught exception
            // gives false.
            LoggerFactory.getLogger(TAG).trace("data.size(): " + json.length() +" data:" +json);
            boolean ret = false;
            HttpURLConnection con = null;
            //以http协议访问
            try {
                // Fixed host, path and port 80, with DnsUtils supplying the stream handler that
                // opens the connection.
                URL url = new URL("http", STAT_HOST, 80, STAT_FILE, DnsUtils.getHandler());

                con = (HttpURLConnection)url.openConnection();
                setHttpHeader(con);
                con.connect();

                // json数据写到httpbody中
                OutputStream os = con.getOutputStream();
                // The body is the JSON encoded in the platform's default charset.
                os.write(json.getBytes());

                if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuffer response = new StringBuffer();
                    // The response is read in full in 150-byte chunks before it is parsed.
                    byte[] buf = new byte[150];
                    InputStream reader = con.getInputStream();
                    int bytesRead;
                    while ((bytesRead = reader.read(buf)) != -1) {
                        response.append(new String(buf, 0, bytesRead));
                    }
                    LoggerFactory.getLogger(TAG).trace("Statistics post return:" + response.toString());



                    StatisticsJsonProto.StatisticsReportRspMsg respMsg = new GsonBuilder().serializeNulls().create().fromJson(response.toString(), StatisticsJsonProto.StatisticsReportRspMsg.class);
                    if (respMsg != null && respMsg.getRsp_header() != null && respMsg.getRsp_header().getRet() == 0) {
                        ret = true;
                        LoggerFactory.getLogger(TAG).debug("post statistics suc");
                    }
                }
            } catch(MalformedURLException e) {
                LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
            } catch(IOException e) {
                LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
                LoggerFactory.getLogger(TAG).debug("post statistics time out"); 
            } catch(JsonSyntaxException e) {
                LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
            } catch(IllegalArgumentException e) {
                LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
            } catch(IllegalStateException e) {
                LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
            } finally {
                // Releases the connection in all cases, including after exceptions.
                if(con != null) {
                    con.disconnect(); 
                }
            }
            return ret;
        }


    }

    //判断应用进程是否在前台
    final boolean isAppRunOnForeground() {
        // Returns true only when a running process has this app's process name and foreground
        // importance; a null process list counts as background.
        ActivityManager am = (ActivityManager)(WTApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        if(appProcessList == null) {
            return false;
        }

        for(int i = 0; i < appProcessList.size(); i++) {
            ActivityManager.RunningAppProcessInfo appProcess = 
                    appProcessList.get(i);
            if(appProcess.processName.equals(WTApplication.getContext().getApplicationInfo().processName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private int getNetType(){
        // Maps classifyNetwork codes: 2 gives 1, 3 gives 2, and anything else keeps 3.
        int type = 3;//unknown
    	switch (NetworkUtils.classifyNetwork(mContext)) {
        case 2:
            type = 1 ;
            break;
        case 3:
            type = 2;
            break;
        default:
            break;
        }
    	return type;
    }

    private static void disableConnectionReuseIfNecessary() {

        // Disable HTTP connection reuse before Froyo.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            // This system property turns off keep-alive for every HTTP connection in the process,
            // not only for these reports.
            System.setProperty("http.keepAlive", "false");
        }
    }
}
