/*
 * TimerTask that calls the manager's getNodeList directly on the timer thread at each tick.
 */
package com.qq.wifi_transfer.wt.device;

import java.util.TimerTask;

final class ReportTimerTask extends TimerTask {

    final CloudDiscoverManager cloud;

    ReportTimerTask(CloudDiscoverManager discoverManager) {
        cloud = discoverManager;
    }

    @Override
    public final void run() {
        cloud.getNodeList();
    }
}
