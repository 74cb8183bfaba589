/*
 * Process-wide singleton that tracks the current network type and fans change notices out to
 * Handlers. Creating it registers a NetworkChangeReceiver on the application and reads the initial
 * type. After that, the receiver updates networkType and messages each Handler in the handlers
 * map.
 */
package com.qq.wifi_transfer.helper;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.NetworkUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkHelper {
    private static NetworkHelper instance = null;
    private BroadcastReceiver receiver = null;
    WTApplication app = null;

    AtomicInteger networkType = new AtomicInteger(0);

    static String LOG_TAG = "QQDiskNetworkHelper";

    HashMap<Handler, Integer> handlers = new HashMap<Handler, Integer>();

    private NetworkHelper(WTApplication app){
        this.app = app;
        this.receiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.app.registerReceiver(receiver, filter);
        int curType = NetworkUtils.classifyNetwork(this.app);
        this.networkType.set(curType);
        this.handlers.clear();
    }

    /**
     * Only the first call's app is used; later calls return the existing instance whatever they
     * pass.
     */
    public static synchronized NetworkHelper getInstance(WTApplication app){
        if (instance == null){
            instance = new NetworkHelper(app);
        }
        return instance;
    }

    public final void setNetworkType(int type){
        this.networkType.set(type);
    }

    /**
     * Registers with message code 2; adding the same handler twice keeps a single entry.
     */
    public final void addHandler(Handler handler){
        handlers.put(handler, 2);
    }

    public final void removeHandler(Handler handler){
        handlers.remove(handler);
    }
}
