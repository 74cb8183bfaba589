package com.qq.wifi_transfer.wt.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.cybergarage.http.HTTP;
import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPStatus;

/**
 * HTTP pieces of the file transfer built on CyberLink's HTTPRequest: the Range header, sending a
 * file with progress and cancel, and a GET whose answer is left on the socket.
 */
public final class HttpTransferHelper {

    public interface OnWriteDataListener {
        void onUpdate(long currentPos);

        boolean isCancelWrite();
    }

    /**
     * Writes "Range: bytes=first-last".
     */
    public static void setRange(HTTPRequest request, long first, long last) {
        request.setHeader("Range", "bytes=" + first + "-" + last);
    }

    public static long getRangeFirstPosition(HTTPRequest request) {
        return getRangePosition(request, 0);
    }

    public static long getRangeLastPosition(HTTPRequest request) {
        return getRangePosition(request, 1);
    }

    // 0 when the header or the position is missing
    private static long getRangePosition(HTTPRequest request, int index) {
        String range = request.getHeaderValue("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return 0;
        }
        String[] positions = range.substring(6).split("-");
        if (index >= positions.length || positions[index].trim().length() == 0) {
            return 0;
        }
        return Long.parseLong(positions[index].trim());
    }

    /**
     * Writes the response on the request's socket: 200 with the whole file, or 206 with bytes
     * start-end. The content length of res must be the whole file length. Progress goes to
     * listener as the absolute position; returns false when cancelled or the write fails.
     */
    public static boolean postForFileTransfer(HTTPRequest request, HTTPResponse res,
            OnWriteDataListener listener, boolean isRange, long start, long end) {
        long total = res.getContentLength();
        if (isRange) {
            res.setStatusCode(HTTPStatus.PARTIAL_CONTENT);
            res.setContentRange(start, end, total);
        } else {
            end = total - 1;
        }
        res.setContentLength(end - start + 1);
        InputStream in = res.getContentInputStream();
        try {
            OutputStream out = request.getSocket().getSocket().getOutputStream();
            out.write(res.getHeader().getBytes());
            out.write("\r\n".getBytes());
            in.skip(start);
            byte[] buffer = new byte[HTTP.getChunkSize()];
            long pos = start;
            while (pos <= end) {
                if (listener.isCancelWrite()) {
                    return false;
                }
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, end - pos + 1));
                if (len < 0) {
                    break;
                }
                out.write(buffer, 0, len);
                pos += len;
                listener.onUpdate(pos);
            }
            out.flush();
            return pos > end;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sends the request as keep-alive and returns the socket with the answer still unread.
     */
    public static Socket postAndNotReadInputStream(HTTPRequest request, String host, int port)
            throws IOException {
        request.setHost(host);
        request.setConnection("Keep-Alive");
        Socket socket = new Socket(host, port);
        OutputStream out = socket.getOutputStream();
        out.write((request.getHeader() + "\r\n").getBytes());
        out.flush();
        return socket;
    }
}
