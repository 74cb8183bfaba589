/*
 * TimerTask that does not upload itself. It queues an UploadNodeTask on the short operation queue,
 * so each timer tick only enqueues work and returns.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.thread.TaskQueue;

import java.util.TimerTask;

final class NodeCheckTimerTask extends TimerTask {

    final CloudDiscoverManager cloud;

    NodeCheckTimerTask(CloudDiscoverManager discoverManager) {
        cloud = discoverManager;
    }

    @Override
    public final void run() {
        TaskQueue.getShortOperationQueue().execute(new UploadNodeTask(cloud));
    }
}
