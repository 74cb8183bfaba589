/*
 * Entry points for starting, restarting and stopping the transfer service, and for a few
 * background checks. checkAndStart compares the current IP address with the addresses the device's
 * HTTP server is bound to. It then restarts the device, reports success, or starts the device. The
 * instance methods hand their work to the short operation queue or to a new thread and return at
 * once.
 */
package com.qq.wifi_transfer.wt.device;

import android.content.Context;
import android.os.Handler;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.util.NetworkUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.LoggerFactory;

/**
 * 设备管理帮助类
 */
public final class TransferHelper {

    /**
     * 检测并启动服务
     *
     * @param callback 结果回调
     */
    public static void checkAndStart(final ResultCallback callback) {
        // The result is discarded. The call makes sure the DeviceConfig singleton and its
        // preferences exist before the service is touched.
        DeviceConfig.getInstance();
        String newAddr = NetworkUtils.getIpAddress();
        InetAddress[] oldAddresses = UpnpManager.getInstance().getDeviceService().getHTTPBindAddress();
        if (oldAddresses != null) {
            for (InetAddress address : oldAddresses) {
                LoggerFactory.getLogger("TransferHelper").debug("checkAndStart old ip addresses" + address.getHostAddress() + " new ip:" + newAddr);
            }
        }

        if (UpnpManager.getInstance().getDeviceService().isRunning() && newAddr != null
                && oldAddresses != null && !hasMatchingAddress(newAddr, oldAddresses)) {
            Thread thread = new Thread(new RestartTask(UpnpManager.getInstance(), callback));
            thread.start();
            LoggerFactory.getLogger("TransferHelper").info("checkAndStart:force2restart");
        } else if (UpnpManager.getInstance().getDeviceService().isRunning()
                && UpnpManager.getInstance().getControlPointService().getRunning()) {
            LoggerFactory.getLogger("TransferHelper").info("checkAndStart: running");
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            // Reached when nothing is running, or when the device runs but the control point does
            // not. startDevice receives the callback.
            DeviceConfig.getInstance();
            // Loading both sounds is skipped when mute is set; the device is started either way.
            if (!DeviceConfig.getInstance().isMute()) {
                UpnpManager.getInstance().getSoundManager().loadSound(1, R.raw.translate_complete);
                UpnpManager.getInstance().getSoundManager().loadSound(2, R.raw.request_coming);
            }
            UpnpManager.getInstance().startDevice(callback);
            LoggerFactory.getLogger("TransferHelper").info("checkAndStart:start dev&cp");
        }
    }

    /**
     * Host addresses that are null are skipped. Returns true at the first exact string match,
     * false if none matches.
     */
    private static boolean hasMatchingAddress(String newAddres, InetAddress[] oldAddresses) {
        boolean flag = false;
        for (int i = 0; i < oldAddresses.length; ++i) {
            if (oldAddresses[i].getHostAddress() == null) {
                continue;
            }
            if (newAddres.equals(oldAddresses[i].getHostAddress())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * The result arrives later as a message on handler, not as a return value.
     */
    public final void checkQCloudProcess(Context ctx, Handler handler) {
        TaskQueue.getShortOperationQueue().execute(new RunningProcessCheckTask(this, handler, ctx));
    }

    /**
     * 退出
     */
    public final void exit() {
        // Runs on its own named thread rather than on TaskQueue, unlike searchUnavailableDevices and
        // checkQCloudProcess.
        Thread thread = new Thread(new ExitTask(this), "exitThread");
        thread.start();
    }

    public final void searchUnavailableDevices() {
        TaskQueue.getShortOperationQueue().execute(new SearchUnavailableDevicesTask(this));
    }

    /**
     * Keeps the paths in their original order. File.length is 0 both for empty files and for paths
     * that do not exist, so missing files are dropped as well.
     */
    public static ArrayList<String> filterNonEmptyFiles(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList(paths.size());
        String path;
        for (Iterator iterator = paths.iterator(); iterator.hasNext(); ) {
            path = (String) iterator.next();
            if (new File(path).length() != 0L) {
                result.add(path);
            }
        }
        return result;
    }
}
