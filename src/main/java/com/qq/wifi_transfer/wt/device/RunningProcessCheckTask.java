/*
 * Runnable that reports whether a process with the listed name is running and NetUtils.isPortInUse
 * returns true. The answer goes to the given handler as an EVENT_INIT_ALL_DONE message.
 * TransferHelper.checkQCloudProcess queues it on the short operation queue, and the message is
 * delivered on the handler's thread.
 */
package com.qq.wifi_transfer.wt.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.wifi_transfer.wt.WifiTransferMain;
import com.qq.wifi_transfer.wt.network.NetUtils;

import java.util.List;

final class RunningProcessCheckTask implements Runnable {

    final TransferHelper owner;
    final Handler handler;
    final Context context;

    RunningProcessCheckTask(TransferHelper transferHelper, Handler handler, Context context) {
        owner = transferHelper;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public final void run() {
        Message msgInfo = handler.obtainMessage(WifiTransferMain.EVENT_INIT_ALL_DONE);
        boolean flag = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        // getRunningAppProcesses can return null. That case, like an empty list, leaves flag
        // false.
        if (list != null && list.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
                if (runningAppProcessInfo.processName.equals("com.qq.qcloud")) {
                    flag = true;
                    break;
                }
            }
        }
        // obj is true only when both conditions hold and is null otherwise, so the receiver must
        // test obj for null rather than expect false. The message is sent in either case.
        if (flag && NetUtils.isPortInUse()) {
            msgInfo.obj = true;
        } else {
            msgInfo.obj = null;
        }
        msgInfo.sendToTarget();
    }
}
