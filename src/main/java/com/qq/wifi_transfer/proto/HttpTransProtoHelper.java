/*
 * Sends JSON protocol requests to a fixed server by HTTP POST and hands the parsed replies to each
 * request's callback. The public sendMessage overloads queue work on the proto transfer queue. The
 * worker writes the app version and network type into the request header, serializes the request,
 * and posts it with up to three attempts. A 200 reply body is read in full, gunzipped if the
 * request asked for compressed replies, and parsed by command; onSuccess then runs on the callback
 * queue. Failures reach onError together with the caller's private data. Call init before sending,
 * or the header carries version 1.0.0.
 */
package com.qq.wifi_transfer.proto;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.exception.CodedException;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.util.DnsUtils;
import com.qq.wifi_transfer.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTransProtoHelper {
    private static final String TAG = "HttpTransProtoHelper";
    private static final String SERVER_URL = "http://discover.example:80/dis_cgi.fcg";
    /**
     * Attempts per request in messageToServer; a request that fails every time sleeps one second
     * after each of the three tries before onError fires.
     */
    private static final int MAX_TRY = 3;
    /**
     * Read chunk size; larger reply bodies are read in several passes.
     */
    private static final int BUFFER_SIZE = 512;
    /**
     * Defaults sent when init has not run, or when the version name is not three numeric parts.
     */
    private int versionMain = 1;
    private int versionSub = 0;
    private int versionBuild = 0;

    /**
     * Parses the version name into three numbers; for example "1.0.123" gives 1, 0 and 123, while
     * "2.1" keeps the defaults because the length check fails.
     */
    public void init() {
        String versionName = null;
        try {
            PackageInfo packageInfo = WTApplication.getContext().getPackageManager().getPackageInfo(
                    WTApplication.getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
            // Returning here leaves all three default version numbers in place.
            return;
        }
        // 从1.0.123格式，转成 1element 0element 123element
        String[] elements = versionName.split("\\.");
        if (elements.length == 3) {
            // Parts parsed before a bad one stay set; for example "1.x.3" sets versionMain to 1
            // but keeps the default sub and build values.
            try {
                versionMain = Integer.valueOf(elements[0]);
                versionSub = Integer.valueOf(elements[1]);
                versionBuild = Integer.valueOf(elements[2]);
            } catch (NumberFormatException e) {
                LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
            }
        }
    }


    public void sendMessage(JsonProtoParser.CMD cmd, JsonProto.BaseReqMessage req) {
        sendMessage(cmd, req, false, null);
    }

    /**
     * @param priv_data 请求私有的数据
     */
    public void sendMessage(JsonProtoParser.CMD cmd, JsonProto.BaseReqMessage req, Object priv_data) {
        sendMessage(cmd, req, false, priv_data);
    }


    public void sendMessage(JsonProtoParser.CMD cmd, JsonProto.BaseReqMessage req, boolean isIgnoreNull) {
        sendMessage(cmd, req, isIgnoreNull, null);
    }

    /**
     * Returns at once; the request runs later on a queue thread, so results arrive only through
     * the request's callback.
     */
    public void sendMessage(final JsonProtoParser.CMD cmd, final JsonProto.BaseReqMessage req, final boolean isIgnoreNull, final Object priv_data) {
        TaskQueue.getProtoTransferQueue().execute(new Runnable() {
            @Override
            public void run() {
                sendMessageImp(cmd, req, isIgnoreNull,priv_data);
            }
        });
    }

    final void sendMessageImp(JsonProtoParser.CMD cmd, JsonProto.BaseReqMessage req, boolean isIgnoreNull, Object priv_data) {
        // The request header is changed in place, so a resent request object carries the latest
        // version and network values.
        try {
            // 设置版本号
            req.getReq_header().setMain_v(versionMain);
            req.getReq_header().setSub_v(versionSub);
            req.getReq_header().setBuild_v(versionBuild);

            // 设置网络类型
            req.getReq_header().setNet_type(NetworkUtils.getNetworkCategory(WTApplication.getContext()));
            String text = JsonProtoParser.toJson(cmd, req, isIgnoreNull);
            ReqContext reqContext = new ReqContext();
            reqContext.req = req;
            reqContext.cmd = cmd;
            reqContext.priv_data = priv_data;
            messageToServer(text, reqContext);
        } catch (Exception e) {
            // A serialization or header failure goes straight to onError on the queue thread and
            // is never retried.
            req.getCallback().onError(new CodedException(e), priv_data);
        }
    }


    /**
     * Stops at the first SUCC. After the loop, a non-success code from the last attempt is wrapped
     * and passed to onError.
     */
    private void messageToServer(final String text, final ReqContext reqContext) {

        int ret = ErrorCode.SUCC;
        for (int i = 0; i < MAX_TRY; ++i) {
            try {
                LoggerFactory.getLogger(TAG).debug("messageToServer try:" + i);
                ret = messageToServerImp(text, reqContext);
                if (ret == ErrorCode.SUCC) {
                    break;
                }
                Thread.sleep(1 * 1000);
            } catch (Exception e) {
                LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
            }
        }
        if (ret != ErrorCode.SUCC) {
            reqContext.req.getCallback().onError(new CodedException(ret), reqContext.priv_data);
        }
    }


    /**
     * Returns SUCC only for HTTP 200 after the body has been read and onResult has run. Any other
     * status or any caught exception yields FAIL, and the finally block always disconnects.
     */
    private int messageToServerImp(final String text, final ReqContext reqContext) {
        HttpURLConnection httpConn = null;

        try {
            // Builds the URL with the handler from DnsUtils, so host resolution goes through that
            // handler.
            URL url = new URL(null, SERVER_URL, DnsUtils.getHandler());
            httpConn = (HttpURLConnection) url.openConnection();
            setHttpHeader(httpConn);
            httpConn.connect();

            OutputStream out = httpConn.getOutputStream();
            // The body is the JSON text encoded in the platform default charset.
            out.write(text.getBytes());
            // Asking for the response code completes the request and waits for the reply, bounded
            // by the read timeout.
            int response_code = httpConn.getResponseCode();
            if (response_code == HttpURLConnection.HTTP_OK) {
                // 读取数据
                int read = 0;
                byte[] bytes = new byte[BUFFER_SIZE];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Collects chunks until end of stream (-1); only the first read bytes of each
                // chunk are copied.
                while ((read = httpConn.getInputStream().read(bytes)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, read);
                }

                // Parse errors are handled inside onResult, so they do not cause a retry once a
                // 200 reply arrives.
                onResult(reqContext, byteArrayOutputStream.toByteArray());
                return ErrorCode.SUCC;
            } else {
                return ErrorCode.FAIL;
            }

        } catch (MalformedURLException e) {
            LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
        } catch (IOException e) {
            LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
        } catch (Exception e) {
            LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return ErrorCode.FAIL;
    }


    /**
     * Compression is chosen by the request's rsp_compressed flag, not by the reply headers: 1
     * means gzip, and any other value means plain bytes.
     */
    private void onResult(final ReqContext reqContext, byte[] bytes) {
        String log = " request [" + reqContext.req.getReq_header().getCmd() + "] success.";
        LoggerFactory.getLogger(TAG).debug(log);
        try {
            InputStreamReader inputStreamReader;
            if (reqContext.req.getReq_header().getRsp_compressed() == 1) {
                // 开启了压缩
                inputStreamReader = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(bytes)));
            } else {
                // 没有开启压缩
                inputStreamReader = new InputStreamReader(new ByteArrayInputStream(bytes));
            }
            // parseJson chooses the response type from the command, and the result is cast to the
            // common base type.
            final JsonProto.BaseRspMessage baseRspMessage =
                    (JsonProto.BaseRspMessage) JsonProtoParser.parseJson(reqContext.cmd, inputStreamReader);

            // Success is delivered on the callback queue, while the error path below calls onError
            // directly on the transfer thread.
            TaskQueue.getCallbackQueue().execute(new Runnable() {
                @Override
                public void run() {
                    reqContext.req.getCallback().onSuccess(baseRspMessage, reqContext.priv_data);
                }
            });
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger(TAG);
            logger.error("");
            logger.error(Log.getStackTraceString(e));
            CodedException codedException = new CodedException(e);
            reqContext.req.getCallback().onError(codedException, reqContext.priv_data);
        }
    }


    /**
     * Must be applied before connect(). setDoOutput is needed so the body can be written, and both
     * connect and read time out after 8 seconds.
     */
    private void setHttpHeader(HttpURLConnection httpConn) throws ProtocolException {
        httpConn.setRequestProperty("User-Agent", "TX_wyFire_Android");
        httpConn.setRequestProperty("Proxy-Connection", "Keep-Alive");
        httpConn.setRequestProperty("Pragma", "no-cache");
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setReadTimeout(8 * 1000);
        httpConn.setConnectTimeout(8 * 1000);
        httpConn.setRequestMethod("POST");
    }

    /**
     * Each two-argument method forwards to its one-argument form, so a subclass can override
     * either form; if neither is overridden, nothing happens.
     */
    public static abstract class Callback<T>{

        /**
         * 请求成功回调
         */
        public void onSuccess(T rsp){

        }

        public void onSuccess(T rsp, Object priv_data){
            onSuccess(rsp);
        }

        /**
         * 请求失败回调
         */
        public void onError(CodedException e){

        }
        public void onError(CodedException e,Object priv_data){
            onError(e);
        }

        public void onService(){

        }
    }

    /**
     * 用于存储请求的上下文数据
     */
    static class ReqContext{
        /**
         * Carries the request, its command and the caller's private data from the send path to
         * onResult and the callbacks.
         */
        public JsonProto.BaseReqMessage req;
        public JsonProtoParser.CMD cmd;
        public Object priv_data;
    }
}
