/*
 * Downloads one URL to a local file over HttpURLConnection on the calling thread, resuming from
 * bytes already written. download() passes the instance fields to doDownload, which opens the file
 * and then makes up to ten attempts. Each attempt requests the remaining range, streams chunks
 * into the file, advances downloadedBytes and reports the total to the listener. Timeouts, socket
 * errors and missing files wait a second and retry from the current offset, while other failures
 * end the call. downloadedBytes and errorCode persist on the instance, so they carry over between
 * calls.
 */
package com.qq.wifi_transfer.helper;

import android.util.Log;

import com.qq.wifi_transfer.proto.ErrorCode;
import com.qq.wifi_transfer.util.DnsUtils;
import com.qq.wifi_transfer.util.UrlChecker;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpDownloader {
    /**
     * Only 0 is ever tested: it makes each attempt seek to and request from downloadedBytes, while
     * any other value rewrites from offset 0 with no Range header.
     */
    private int resumeMode = 0; // 断点续传模式，0 表示从已下载的位置续传
    private int bufferSize = 50 * 1024; //可配置的缓冲大小
    private int totalLength = 0;
    /**
     * Counts the bytes this instance has written to the file; it sets the file length and the
     * resume offset, and it survives retries and repeated download() calls.
     */
    private int downloadedBytes = 0; //已经下载的字节数
    private DownloadListener progressListener = null; //下载监听器
    private String url = null;//下载源
    private String filePath = null;//下载文件保存路径
    private HashMap<String, String> requestHeaders = null;//请求头定义
    /**
     * Set to an ErrorCode constant by the most recent caught failure and never cleared on success.
     */
    private int errorCode = 0;// 下载失败时的错误码

    /**
     * 构造函数
     *
     * @param url      下载源url
     * @param filePath 期望下载到的本地文件路径
     */
    public HttpDownloader(String url, String filePath, DownloadListener progressListener) {
        this.url = url;
        this.filePath = filePath;
        this.progressListener = progressListener;
    }

    /**
     * 将url指向的文件单线程下载到本地filePath路径下，失败时自动重试。
     *
     * @return 如果下载成功，则返回true，否者false
     */
    public final boolean download() {
        // Blocks the calling thread for the whole transfer, including one-second pauses between
        // retries.
        return doDownload(url, filePath, requestHeaders, progressListener, bufferSize);
    }

    /**
     * A null map adds nothing, and entries with a null name or value are skipped. This runs before
     * the Range header is set, so in resume mode a caller's own Range is replaced.
     */
    private static void applyHeaders(HashMap<String, String> headers, HttpURLConnection conn) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String headerName = entry.getKey();
                String headerValue = entry.getValue();
                if (headerName != null && headerValue != null) {
                    conn.setRequestProperty(headerName, headerValue);
                }
            }
        }
    }

    /**
     * Releases one attempt's connection and stream; a failure here is only logged, so a retry or
     * the normal path can continue.
     */
    private static void disconnectAndClose(HttpURLConnection conn, InputStream is) {
        try {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("QQDiskHttpDownloadHelper");
            logger.warn(Log.getStackTraceString(e));
        }
    }

    /**
     * @param url            http请求的url
     * @param httpHeaders    http请求的header，没有可以置为NULL
     * @param progressListener       下载监听器
     * @return 如果下载成功，则返回true，否则false
     */
    private boolean doDownload(String url, String filePath, HashMap<String, String> httpHeaders,
                               DownloadListener progressListener, int bufferSize) {
        // A non-positive size falls back to the same 50 KiB (51,200 bytes) default as the field.
        if (bufferSize <= 0) {
            bufferSize = 50 * 1024;
        }
        boolean result = false;// 下载结果
        RandomAccessFile fos = null;// 文件连接
        InputStream is = null;// 输入流
        HttpURLConnection urlconnection = null;
        try {
            URL url2 = new URL(null, url, DnsUtils.getHandler());
            // A colon in the host marks an IPv6 literal, which goes through
            // UrlChecker.normalizeUrl before the connection is opened.
            if (url2.getHost().indexOf(':') != -1 // ipv6 地址
            ) {
                url2 = UrlChecker.normalizeUrl(url2);
            }
            // "rw" creates the file if it is missing and does not truncate it, so bytes already
            // written survive for resuming. Anything past them, such as an older larger file at
            // the same path, is cut off.
            File tempFile = new File(filePath);

            // 文件连接
            fos = new RandomAccessFile(tempFile, "rw");
            // The file is cut to the counted bytes. On a fresh instance that count is 0, so the
            // file starts empty; after an earlier partial call it keeps exactly those bytes.
            fos.setLength(downloadedBytes);
            // Ten attempts in total; if all of them fail, result stays false and errorCode holds
            // the last failure's code.
            int MaxRetry = 10;
            // 自动重试机制：网络异常或文件找不到时等待一秒后重试
            for (int loop = 0; loop < MaxRetry; loop++) {
                try {
                    // Closes the previous attempt's connection and stream before reopening; on the
                    // first pass both are null and nothing happens.
                    disconnectAndClose(urlconnection, is);

                    urlconnection = (HttpURLConnection) url2.openConnection();
                    urlconnection.setDoOutput(false);
                    urlconnection.setConnectTimeout(5000);
                    urlconnection.setReadTimeout(5000);
                    // 其余请求头的设置
                    applyHeaders(httpHeaders, urlconnection);
                    // Example: if a timeout hit after 30,000 bytes, the next attempt seeks to
                    // 30,000 and sends "Range: bytes=30000-", so no written byte is fetched or
                    // written again.
                    if (resumeMode == 0) {// 从已下载的位置继续下载
                        fos.seek(downloadedBytes);
                        urlconnection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                        String msg = " download from postion:" + downloadedBytes;
                        LoggerFactory.getLogger("QQDiskHttpDownloadHelper").debug(msg);
                    } else {
                        fos.seek(0);
                    }
                    is = urlconnection.getInputStream();
                    // A server that ignores Range answers 200 with the whole file: start over.
                    if (resumeMode == 0 && downloadedBytes > 0
                            && urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        downloadedBytes = 0;
                        fos.seek(0);
                    }
                    int alreadyDownloaded = downloadedBytes;
                    int totalSize = urlconnection.getContentLength(); // 获取文件的总长度
                    byte[] buf = new byte[bufferSize];
                    while (true) {
                        int numread = is.read(buf);  //从输入流中读取数据，存入主缓冲区
                        // A -1 means the server ended the body, which leads to a successful result
                        // unless the download was cancelled.
                        if (numread == -1) {
                            break;  //读取结束
                        }
                        // Cancel is checked after a read and before the write, so that chunk is
                        // dropped. A cancelled download ends with result false.
                        if (progressListener != null && progressListener.isCancelled()) {
                            break;
                        }
                        fos.write(buf, 0, numread); //将数据写入到本地
                        downloadedBytes += numread;
                        if (progressListener != null) {
                            // The listener gets the running total, not the chunk size: reads of
                            // 51,200 and then 10,000 bytes report 51,200 and then 61,200.
                            progressListener.onProgress(downloadedBytes);
                        }
                    }

                    // Releases a finished attempt's connection here; the finally block releases
                    // anything still held.
                    disconnectAndClose(urlconnection, is);
                    // True only when the stream ended without cancellation; the break leaves the
                    // retry loop either way.
                    result = !(progressListener != null && progressListener.isCancelled());//没有错误，下载成功
                    break;
                } catch (SocketTimeoutException ex) {
                    errorCode = ErrorCode.ERR_SOCK_TIMEOUT;
                    LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
                    LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
                    Thread.sleep(1000);
                } catch (SocketException ex) {
                    errorCode = ErrorCode.ERR_SOCK_EXCEPTION;
                    LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
                    LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
                    Thread.sleep(1000);
                } catch (FileNotFoundException ex) {
                    errorCode = ErrorCode.ERR_FILE_NOT_EXIST;
                    LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
                    LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
                    Thread.sleep(1000);
                }
            }
            fos.close();
            fos = null;// 已关闭，finally中不再关闭
            return result;
        } catch (MalformedURLException ex) {
            errorCode = ErrorCode.ERR_MALFORMED_URL;
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
            return result;
        } catch (SocketTimeoutException ex) {
            errorCode = ErrorCode.ERR_SOCK_TIMEOUT;
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
            return result;
        } catch (FileNotFoundException ex) {
            errorCode = ErrorCode.ERR_FILE_NOT_EXIST;
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
            return result;
        } catch (IOException ex) {
            errorCode = ErrorCode.ERR_SOCK_EXCEPTION;
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
            return result;
        } catch (Exception ex) {
            errorCode = ErrorCode.ERR_UNKNOWN;
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
            LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));

            return result;
        } finally {
            if (urlconnection != null) {
                try {
                    urlconnection.disconnect();
                } catch (Exception ex) {
                    LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
                    LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
                }
            }
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    /**
     * Logs instead of throwing, so one failed close in the finally block does not stop the next
     * close.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
                LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
            } catch (Exception ex) {
                LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error("");
                LoggerFactory.getLogger("QQDiskHttpDownloadHelper").error(Log.getStackTraceString(ex));
            }
        }
    }
}
