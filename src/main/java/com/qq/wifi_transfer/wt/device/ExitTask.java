package com.qq.wifi_transfer.wt.device;

import org.slf4j.LoggerFactory;

final class ExitTask implements Runnable {

    final TransferHelper owner;

    ExitTask(TransferHelper transferHelper) {
        owner = transferHelper;
    }

    @Override
    public final void run() {
        DeviceConfig.getInstance();
        // The exiting flag is set before stopDevice runs; this task runs on the thread started by
        // exit.
        UpnpManager.getInstance().setExiting(true);
        UpnpManager.getInstance().stopDevice();
        LoggerFactory.getLogger("TransferHelper").info("wt closed.");
    }
}
