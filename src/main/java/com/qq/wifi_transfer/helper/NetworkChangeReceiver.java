/*
 * Receives connectivity broadcasts for NetworkHelper, records the new network type on it, and
 * forwards that type to every registered Handler as a message. It reads and writes the owner's
 * package-level fields app, handlers and networkType directly.
 */
package com.qq.wifi_transfer.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.qq.wifi_transfer.util.NetworkUtils;

import org.slf4j.LoggerFactory;

final class NetworkChangeReceiver extends BroadcastReceiver {
    final NetworkHelper owner;
    NetworkChangeReceiver(NetworkHelper owner){
        super();
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            return;
        }
        int curType = NetworkUtils.classifyNetwork(this.owner.app);

        LoggerFactory.getLogger(NetworkHelper.LOG_TAG).info(" recevice new network change message. curType: "
                    + curType);
        //先设置网络类型
        this.owner.setNetworkType(curType);

        for(Handler handler : this.owner.handlers.keySet()) {
            int what = this.owner.handlers.get(handler);
            LoggerFactory.getLogger(NetworkHelper.LOG_TAG).info(
                    "Handler: " + handler.toString() + " what: " + what + ";curType: " + curType);

            // Each message carries the handler's registered what code, 2 when added through
            // addHandler, with the network type in arg1.
            Message msg = handler.obtainMessage(what);

            msg.arg1 = curType;
            msg.sendToTarget();
        }

        LoggerFactory.getLogger(NetworkHelper.LOG_TAG).debug("Network has changed to type: " + this.owner.networkType.get());
    }
}
