/*
 * Runs one Wi-Fi file transfer session screen, as receiver or sender, picked by the
 * "INTENT_EXTRA_SESSION_TYPE" extra that is stored in ShareFileManager as the last id. onCreate
 * registers the activity's handler with TaskManager, MessageCenter and ActionHandler and sets up
 * the transfer panel. A receiver starts its receive tasks at once; a sender builds its file list
 * in onTransferPrepared and passes it to DeviceUtils.sendFiles. Progress, accept or deny, cancel,
 * completion, failure and timeout arrive as numbered messages in onMessage, which either refresh
 * the widget or end the session through a receive or send report. onDestroy undoes the
 * registrations, resets the shared session state, cancels tasks and releases the wake lock.
 */
package com.qq.wifi_transfer.wt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.util.FileIcons;
import com.qq.wifi_transfer.util.FileUtils;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.widget.AlertDialogBuilder;
import com.qq.wifi_transfer.widget.AlertDialogFragment;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.IndexCallback;
import com.qq.wifi_transfer.widget.ToastBuilder;
import com.qq.wifi_transfer.wt.device.DeviceConfig;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.device.UuidHelper;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.entity.FileRecord;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.discovery.FileEntity;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;
import com.qq.wifi_transfer.wt.handler.ActionHandler;
import com.qq.wifi_transfer.wt.handler.ClientConfig;
import com.qq.wifi_transfer.wt.handler.MessageCenter;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.task.TaskManager;
import com.qq.wifi_transfer.wt.ui.TransferCallback;
import com.qq.wifi_transfer.wt.ui.TransferDirection;
import com.qq.wifi_transfer.wt.ui.WifiTransferWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

public class SendReceiveMain extends BaseFragmentActivity implements IndexCallback, TransferCallback {

    /**
     * Remote UPnP device of this session. A receiver finds it by host and share-request uuid, and
     * a sender takes it from ShareFileManager. Its UDN goes into both report intents and the
     * history record.
     */
    Device device;

    /**
     * File list captured when the cancel dialog opens. The dialog's confirm button consumes it,
     * and onButtonClick clears it after any button.
     */
    private ShareFileInfoList pendingEntities;

    private WifiTransferWidget transferWidget;
    private CustomTitleView titleView;
    private FileIcons fileHelper;
    /**
     * Holds "Receiver" or "Sender". onCreate overwrites it with ShareFileManager's last id, and
     * every role-dependent branch below compares against it.
     */
    private String sessionType = "";

    /**
     * One-second SendReceiveTimeoutTask schedule. Completion, local or remote cancel and onDestroy
     * cancel it and set it back to null.
     */
    private Timer timer;
    /**
     * Full wake lock held for the activity's lifetime. It is null when acquire threw
     * SecurityException, so onDestroy skips the release.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The same instance is added to and removed from the three dispatchers, so it must stay this
     * one object.
     */
    Handler handler = getHandler();

    /**
     * Files of this session: the temp list on receive, or the list built in onTransferPrepared on
     * send. Both reports count successes from it.
     */
    private List<FileEntity> transferEntities = new ArrayList<FileEntity>();

    /**
     * A receiver sets this at creation. A sender keeps 0 until the first progress message (code
     * 150) sets it.
     */
    private long startTime = 0;

    /**
     * Wall-clock milliseconds of the last sign of activity. It is set whenever the timeout timer
     * is armed and at the end of each updateProgress.
     */
    long lastUpdateTime;

    /**
     * Order matters: the handler is registered with TaskManager before receive tasks start, and
     * with MessageCenter and ActionHandler only after the panel is set up. A missing device or
     * share request finishes the activity, but the wake lock and registrations still happen, so
     * onDestroy can undo them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sessionType = intent.getStringExtra("INTENT_EXTRA_SESSION_TYPE");

        ShareFileManager.getInstance().setLastId(sessionType);
        // A receiver opens with no transition animation and starts its clock at creation.
        if (sessionType != null && sessionType.equals("Receiver")) {
            overridePendingTransition(0, 0);
            startTime = System.currentTimeMillis();
        } else {
            startTime = 0;
        }

        setContentView(R.layout.wt_send_receive_main);

        transferWidget = (WifiTransferWidget) findViewById(R.id.translate_widget);
        transferWidget.setListener(this);
        titleView = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleView.setOnTitleClickListener(this);

        fileHelper = FileIcons.getInstance();

        // The host address of the remote side, used together with the share request's uuid to look
        // up the device.
        String host = getIntent().getStringExtra("INTENT_EXTRA_DEV");
        // The last id is set a second time from the same extra and read back. From here on, lastId
        // and sessionType hold whatever ShareFileManager returns.
        ShareFileManager.getInstance().setLastId(getIntent().getStringExtra("INTENT_EXTRA_SESSION_TYPE"));
        String lastId = ShareFileManager.getInstance().getLastId();

        sessionType = lastId;

        // Registered before any receive task starts, so no progress or completion message is lost.
        TaskManager.getInstance().addHandler(handler);

        // a missing data packet skips the panel setup but still takes the wake lock and registers the handler
        init:
        {
            if (lastId.equals("Receiver")) {
                ShareRequest shareRequest = ShareFileManager.getInstance().getCurrentEntity();
                if (shareRequest == null) {
                    new ToastBuilder(this).setText(getString(R.string.receive_fail)).showOnUiThread();
                    finish();
                    LoggerFactory.getLogger("SendReceiveMain").info("init:dataPacket is null.");
                    break init;
                }

                WTApplication.getInstance();
                device = DeviceUtils.findDeviceByHostAndUuid(host, shareRequest.uuid);

                // The share id keys the temp file list. Receive tasks start for that list, and the
                // same entities are kept in transferEntities for the report.
                String id = ShareFileManager.getInstance().getShareId();
                if (id != null) {
                    ShareFileInfoList entities = ShareFileManager.getInstance().getTempFiles(id);
                    if (entities != null) {
                        TaskManager.getInstance().startReceiveTasks(entities);
                        transferEntities.addAll(entities);
                    } else {
                        LoggerFactory.getLogger("SendReceiveMain").info("fetchFile:entities is null.");
                    }
                } else {
                    LoggerFactory.getLogger("SendReceiveMain").info("fetchFile:packetUUID is null.");
                }
                // Marking the widget as transferring stops onTransferPrepared's send path from
                // running for a receiver. The timer then fires at once and every 1000 ms.
                transferWidget.setTransferring(true);
                lastUpdateTime = System.currentTimeMillis();
                timer = new Timer();
                timer.schedule(new SendReceiveTimeoutTask(this), 0, 1000);
            } else if (lastId.equals("Sender")) {
                device = ShareFileManager.getInstance().getDevice();
            }

            // The receiver's icon comes from assets, chosen by getDisplayName. With several
            // incoming files the name is ".mix_files", so the shared multi-file icon is used.
            if(lastId.equals("Receiver")){

                transferWidget.setDirection(TransferDirection.REV);
                String iconPath = "assets://" + FileUtils.getIconPathForName(getDisplayName(lastId));
                transferWidget.setDocumentIcon(iconPath);
            }else if(lastId.equals("Sender")){
                transferWidget.setDirection(TransferDirection.SND);
                ArrayList<String> files = getIntent().getStringArrayListExtra("SEND_FILES");

                String path = null;
                if (files != null && files.size() > 0) {
                    File file = new File(files.get(0));

                    String extension = FileUtils.getFileExtension(file.getName());
                    if (FileIcons.isImageExtension(extension)) {
                        path = file.getAbsolutePath();
                    }
                }

                String iconPath;
                if (path != null) {
                    iconPath = "file://" + path;
                } else {

                    iconPath = "assets://" + FileUtils.getIconPathForName(getDisplayName(lastId));
                }
                transferWidget.setDocumentIcon(iconPath);
            }

            // The device icon comes from INTENT_EXTRA_DEVICE_TYPE, which defaults to 1. Types 1001
            // to 1003 get the laptop icon, 502 gets the tablet icon, and every other value,
            // including 1 to 3, gets the Android icon.
            if (device != null) {
                titleView.setTitle(device.getFriendlyName());

                int connectType = getIntent().getIntExtra("INTENT_EXTRA_DEVICE_TYPE", 1);
                ImageView imageView = (ImageView) findViewById(R.id.device_icon);

                switch (connectType) {
                    case 1:
                        imageView.setImageResource(R.drawable.icon_state_android_3);
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.icon_state_android_3);
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.icon_state_android_3);
                        break;
                    case 1001:
                    case 1002:
                    case 1003:
                        imageView.setImageResource(R.drawable.icon_state_mbp_3);
                        break;
                    case 502:
                        imageView.setImageResource(R.drawable.icon_state_ipad_3);
                        break;
                    default:
                        imageView.setImageResource(R.drawable.icon_state_android_3);
                        break;
                }

                if (lastId.equals("Sender")) {
                    transferWidget.resetPanel();
                }
            } else {
                LoggerFactory.getLogger("SendReceiveMain").debug("init/mDev is null.");
                DeviceUtils.showToast(R.string.invalid_device);
                finish();
            }
        }

        // If acquire throws SecurityException, the lock is dropped to null so onDestroy won't
        // release a lock that was never held.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "transfer_lock");
        try {
            wakeLock.acquire();
        } catch (SecurityException e) {

            LoggerFactory.getLogger("SendReceiveMain").warn(Log.getStackTraceString(e));
            wakeLock = null;
        }

        MessageCenter.getInstance().setPrimaryHandler(handler);
        ActionHandler.getInstance().addHandler(handler);

        // With the "background" extra, the task moves behind other apps at once while the session
        // keeps running and receiving messages.
        if (intent.getBooleanExtra("background", false)) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister from all three dispatchers first, so no message reaches this activity while
        // it is torn down. Then shared state is reset, tasks are cancelled, the timeout timer is
        // stopped and the wake lock is released. LocalFileCacheClearTask runs on a plain thread,
        // not on the UI thread.
        TaskManager.getInstance().removeHandler(handler);
        MessageCenter.getInstance().setPrimaryHandler(null);
        ActionHandler.getInstance().removeHandler(handler);
        ShareFileManager.getInstance().reset();

        TaskManager.getInstance().cancelAll();
        // A close, busy or failure message finishes without stopping the timeout timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        Thread t = new Thread(new LocalFileCacheClearTask(this));
        t.start();
        super.onDestroy();
    }

    /**
     * Copies the online DeviceInfo for this device's UDN into history. Both report methods call it
     * only when at least one file finished.
     */
    private void saveDeviceRecord() {
        if (device != null) {
            DeviceInfo onlineDevice = DeviceManager.getInstance().findOnlineDevice(device.getUDN());
            DeviceInfo dev = new DeviceInfo(onlineDevice);
            DeviceManager.getInstance().addToHistory(dev);
        }
    }

    /**
     * Builds the name used to pick an asset icon. A receiver uses the first temp file's name and a
     * sender the first selected file's name. More than one file gives ".mix_files", and a missing
     * share id or no files give "". For example, one file "notes.pdf" gives "notes.pdf", and two
     * files give ".mix_files".
     */
    private String getDisplayName(String lastId) {
        ArrayList<String> files = null;
        String name = "";
        if (lastId.equals("Receiver")) {
            String id = ShareFileManager.getInstance().getShareId();
            if (id == null)
                return name;

            ShareFileInfoList entities = ShareFileManager.getInstance().getTempFiles(id);
            if (entities != null && entities.size() > 0 && entities.get(0) != null && entities.get(0).fileName != null) {
                if (entities.size() > 1) {
                    name = ".mix_files";
                } else {
                    name = entities.get(0).fileName;
                }
            }

        } else {
            files = getIntent().getStringArrayListExtra("SEND_FILES");
            if (files != null && files.size() > 0) {
                File file = new File(files.get(0));
                if (files.size() > 1) {
                    name = ".mix_files";
                } else {
                    name = file.getName();
                }
            }
        }
        return name;
    }


    /**
     * Sums sizes over all entries and counts as done any file whose transferred size reached its
     * size, so a zero-length file counts at once. Null entries are skipped in both passes.
     */
    private void updateProgress(ShareFileInfoList entities) {
        if (entities == null) {
            return;
        }

        long totalSize = 0, finishSize = 0;
        int fileNum = 0;
        FileEntity completeEntity = null;
        int size = entities.size();
        if (size > 0) {
            completeEntity = entities.get(0);
        } else {
            return;
        }

        for (int i = 0; i < size; i++) {
            FileEntity task = entities.get(i);
            if (task != null) {
                totalSize += task.fileSize;
                finishSize += task.transferredSize;

                if (task.transferredSize >= task.fileSize) {
                    fileNum++;
                }
            }
        }

        // Picks the first file that is partly sent (transferred above 0 and not equal to its size)
        // to show its name and byte counts. If there is none, the first entry set above is kept.
        for (int i = 0; i < size; i++) {
            FileEntity task = entities.get(i);
            if (task == null || (task != null && task.fileSize == task.transferredSize) || (task != null && task.transferredSize <= 0)) {
                continue;
            } else {
                completeEntity = task;
                break;
            }
        }

        float progress = 0;
        if (totalSize != 0) {
            // The division is done on longs before the value becomes a float, so the percentage is
            // whole. For example, 150 of 400 bytes gives 15000 / 400 = 37.
            progress = finishSize * 100 / totalSize;
        }
        // The bar only moves forward; a lower value from a later message is ignored.
        if (transferWidget.getProgress() < progress) {
            transferWidget.setProgress(progress);
        }

        if (completeEntity != null) {
            String result = FileUtils.formatSize(completeEntity.transferredSize) + "/" + FileUtils.formatSize(completeEntity.fileSize);
            transferWidget.setFileSizeText(result);
            transferWidget.setFileName(completeEntity.fileName);
        }

        // The count shows only once a file is done. For example, 2 finished of 5 gives "2/5".
        if (fileNum > 0) {
            String num = fileNum + "/" + size;
            transferWidget.setFileNum(num);
        }

        // Every progress update counts as activity for the timeout watch.
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Dispatches transfer events by message code. Codes 102, 151, 159 and 1029 end in a report or
     * toast. Codes 153 and 104 arm the timeout timer. Code 150 refreshes progress, and codes 157
     * and 155 just close the screen.
     */
    @Override
    protected final void onMessage(Message msg) {
        switch (msg.what) {
            // The remote side cancelled. A receiver still gets a report with code -101, so any
            // files already complete are listed. A sender only gets a toast.
            case 102: {
                LoggerFactory.getLogger("SendReceiveMain").info("cancel req handled.");
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (sessionType.equals("Receiver")) {
                    showReceiveReport(-101);
                } else {
                    DeviceUtils.showToast(R.string.toast_opposite_cancel_receive);
                    finish();
                }
                break;
            }
            // Progress tick. A receiver reads the temp list and a sender the shared list for the
            // current share id. A sender's start time is taken at its first tick.
            case 150: {
                String id = ShareFileManager.getInstance().getShareId();
                if (id != null) {
                    if (ShareFileManager.getInstance().getLastId().equals("Receiver")) {
                        updateProgress(ShareFileManager.getInstance().getTempFiles(id));
                    } else if (ShareFileManager.getInstance().getLastId().equals("Sender")) {
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        updateProgress(ShareFileManager.getInstance().getSharedFiles(id));
                    }
                }
                break;
            }
            // All done. The bar is forced to 100 and the timer stopped. Unless muted, sound 1 is
            // loaded on first use and played, and then a report with code 0 is shown.
            case 151: {
                LoggerFactory.getLogger("SendReceiveMain").info("transfer complete.");
                transferWidget.setProgress(100);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (!DeviceConfig.getInstance().isMute()) {

                    if (!UpnpManager.getInstance().getSoundManager().isLoaded(1)) {
                        UpnpManager.getInstance().getSoundManager().loadSound(1, R.raw.translate_complete);
                    }
                    UpnpManager.getInstance().getSoundManager().playSound(1);
                }
                if (sessionType.equals("Receiver")) {
                    showReceiveReport(0);
                } else {
                    showSendReport(0);
                }
                break;
            }
            // Failure. The error code comes from msg.obj as an Integer and is -1 when no object is
            // attached; it is passed straight to the report.
            case 159: {
                LoggerFactory.getLogger("SendReceiveMain").info("fail");
                int errorCode = -1;

                if (msg.obj != null) {
                    errorCode = (Integer) msg.obj;
                }

                if (sessionType.equals("Receiver")) {
                    showReceiveReport(errorCode);
                } else {
                    showSendReport(errorCode);
                }
                break;
            }
            case 157: {
                LoggerFactory.getLogger("SendReceiveMain").info("close transfer.");
                finish();
                break;
            }
            // This side accepted an incoming share, so the timeout watch starts and the role is
            // recorded as receiver.
            case 153: {
                LoggerFactory.getLogger("SendReceiveMain").info("accept");
                lastUpdateTime = System.currentTimeMillis();
                timer = new Timer();
                timer.schedule(new SendReceiveTimeoutTask(this), 0, 1000);

                ShareFileManager.getInstance().setLastId("Receiver");
                break;
            }
            // The remote side answered a share request. msg.obj is a Boolean that is true for
            // refusal: false arms the timeout timer, true shows the widget's timeout state and
            // closes, and null is ignored.
            case 104: {
                LoggerFactory.getLogger("SendReceiveMain").info("accept or deny handled.");
                Boolean refuse = (Boolean) msg.obj;
                if (refuse != null) {
                    if (!refuse) {

                        lastUpdateTime = System.currentTimeMillis();
                        timer = new Timer();
                        timer.schedule(new SendReceiveTimeoutTask(this), 0, 1000);
                        LoggerFactory.getLogger("SendReceiveMain").info("otherside accept.");
                    } else {

                        transferWidget.onTimeout();
                        finish();
                        LoggerFactory.getLogger("SendReceiveMain").info("otherside refuse.");
                    }
                }
                break;
            }
            // The target is busy. Shared state and tasks are cleared here before finishing,
            // without any report.
            case 155: {
                LoggerFactory.getLogger("SendReceiveMain").info("target busy");
                ShareFileManager.getInstance().reset();
                TaskManager.getInstance().cancelAll();
                finish();
                break;
            }
            // No activity for too long. Both roles show their report with code 515.
            case 1029: {
                LoggerFactory.getLogger("SendReceiveMain").info("timeout");
                if (sessionType.equals("Receiver")) {
                    showReceiveReport(515);
                } else {
                    showSendReport(515);
                }
                break;
            }
        }
    }

    /**
     * A local cancel. A receiver gets a report with code -100, so files already received are still
     * listed; a sender gets a toast and the screen closes.
     */
    private void cancelTransfer() {
        if (sessionType.equals("Receiver")) {
            showReceiveReport(-100);
        } else {
            DeviceUtils.showToast(R.string.toast_myself_cancel_send);
            finish();
        }
    }

    /**
     * Turns each entity into a FileRecord and keeps only those whose offset reached the size. The
     * statistic logs the total file count against the success count. For example, 3 files with 2
     * complete log 3 and 2, and the report shows 2 files with the sum of their sizes.
     */
    private void showReceiveReport(int errorCode) {
        List<FileRecord> datas = new ArrayList<FileRecord>(transferEntities.size());

        int successCount = 0;
        long totalSize = 0;
        FileRecord record;
        for (FileEntity task : transferEntities) {
            record = new FileRecord();
            record.fileUuid = task.fileUuid;
            // The report reads fileName as the local path and filePath as the shown name.
            record.fileName = task.filePath;
            record.fileOffset = task.transferredSize;
            record.fileSize = task.fileSize;
            record.filePath = task.fileName;
            record.finishTime = task.finishTime;

            if (record.fileOffset >= record.fileSize) {
                datas.add(record);

                successCount++;
                totalSize += task.fileSize;
            }
        }

        StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.OP_RECEIVE_REPORT, transferEntities.size(), successCount);
        // With nothing received, only a toast is shown. Code -101 means the remote cancelled, -100
        // means this side cancelled, and any other code shows the generic receive failure.
        if (successCount == 0) {
            if (sessionType.equals("Receiver")) {
                switch (errorCode) {
                    case -101: {
                        DeviceUtils.showToast(R.string.toast_opposite_cancel_send);
                        break;
                    }
                    case -100: {
                        DeviceUtils.showToast(R.string.toast_myself_cancel_receive);
                        break;
                    }
                    default:
                        DeviceUtils.showToast(R.string.toast_receive_failed);
                        break;
                }
            } else {
                switch (errorCode) {
                    case -101: {
                        DeviceUtils.showToast(R.string.toast_opposite_cancel_send);
                        break;
                    }
                    case -100: {
                        DeviceUtils.showToast(R.string.toast_myself_cancel_send);
                        break;
                    }
                }
            }
            finish();
        } else {
            saveDeviceRecord();

            // While the app is in the background, a notification carries the success count and the
            // formatted total size.
            if (!WTApplication.getInstance().isAppForeground()) {
                String sizeString = FileUtils.formatSize(totalSize);
                String title = getString(R.string.result_sub_title, successCount, sizeString);
                WTApplication.showNotification(title);
            }

            // The record list goes through the application object rather than the intent, and
            // ReceiveReportActivity receives only the udn, code, count and size.
            WTApplication.getInstance().setDataList(datas);
            Intent intent = new Intent(this, ReceiveReportActivity.class);
            intent.putExtra("udn", device.getUDN());
            intent.putExtra("code", errorCode);
            intent.putExtra("count", successCount);
            intent.putExtra("size", totalSize);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Any file whose transferred size is below its size is listed in failed_files by local path;
     * all others add to the count and total size. Unlike the receive side, the report opens even
     * with zero successes. The device type is passed on with the default of 1.
     */
    private void showSendReport(int errorCode) {
        ArrayList<String> failedData = new ArrayList<String>();
        int successCount = 0;
        long totalSize = 0;

        for (FileEntity task : transferEntities) {
            if (task.transferredSize < task.fileSize) {
                failedData.add(task.filePath);
                continue;
            }

            successCount++;
            totalSize += task.fileSize;
        }

        StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.OP_SEND_REPORT, transferEntities.size(), successCount);

        if (successCount > 0) {
            saveDeviceRecord();
        }

        Intent intent = new Intent(this, SendReportActivity.class);
        intent.putExtra("udn", device.getUDN());
        intent.putExtra("code", errorCode);
        intent.putExtra("count", successCount);
        intent.putExtra("size", totalSize);
        intent.putStringArrayListExtra("failed_files", failedData);
        intent.putExtra("INTENT_EXTRA_DEVICE_TYPE", getIntent().getIntExtra("INTENT_EXTRA_DEVICE_TYPE", 1));
        startActivity(intent);
        finish();
    }

    /**
     * Back, only on its first press and not on auto-repeat, opens the cancel dialog with the
     * current role's list and is consumed, so it never closes the screen directly. Other keys and
     * repeats go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            String lastId = ShareFileManager.getInstance().getLastId();
            String id = ShareFileManager.getInstance().getShareId();
            if (lastId.equals("Sender")) {
                showCancelDialog(ShareFileManager.getInstance().getSharedFiles(id));
            } else {
                showCancelDialog(ShareFileManager.getInstance().getTempFiles(id));
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Title-bar index 1 acts the same as the back key.
     */
    @Override
    public final void onIndexSelected(int index) {
        switch (index) {
            case 1: {

                String lastId = ShareFileManager.getInstance().getLastId();
                String id = ShareFileManager.getInstance().getShareId();
                if (lastId.equals("Sender")) {
                    showCancelDialog(ShareFileManager.getInstance().getSharedFiles(id));
                } else {
                    showCancelDialog(ShareFileManager.getInstance().getTempFiles(id));
                }
                break;
            }
        }
    }

    /**
     * Logs the back press for the current role. A non-null list is kept in pendingEntities and a
     * confirm dialog is shown: button id 0 means yes and id 1 means no, and onButtonClick handles
     * them. A null list finishes at once with no dialog.
     */
    private void showCancelDialog(ShareFileInfoList entities) {

        if (sessionType.equals("Receiver")) {
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_BACK_ON_RECEIVING);
        } else {
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_BACK_ON_SENDING);
        }

        if (entities != null) {
            pendingEntities = entities;

            String actionText = "Receiver".equals(sessionType) ? getString(R.string.receive) : getString(R.string.send);

            AlertDialogBuilder dialog = new AlertDialogBuilder().setTitle(getString(R.string.warm_tip)).setMessage(getString(R.string.cancel_task_alert, actionText))
                    .setPositiveButton(getString(R.string.yes), 0).setNegativeButton(getString(R.string.no), 1);
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(dialog);
            fragment.show(getSupportFragmentManager(), "cancel_task");
        } else {
            LoggerFactory.getLogger("SendReceiveMain").info("back:entities is null.");

            finish();
        }
    }

    /**
     * Stops the timeout watch, then runs FileShareCancelInvoker on its own named thread, off the
     * UI thread. cancelTransfer then shows the receive report or the send toast.
     */
    private void cancelTasks(ShareFileInfoList entities) {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        Thread cancel = new Thread(new FileShareCancelInvoker(this, entities), "cancelTasksThread");
        cancel.start();
        cancelTransfer();
    }

    @Override
    public final void onTransferPrepared() {
        if (ShareFileManager.getInstance().getLastId().equals("Sender") && !transferWidget.isTransferring()) {

            ArrayList<String> files = getIntent().getStringArrayListExtra("SEND_FILES");
            if (files != null && files.size() > 0) {

                ShareFileManager.getInstance().setLastId("Sender");

                String host = NetworkUtils.getIpAddress();
                if (host == null || host.equals("") || host.equals("0.0.0.0")) {
                    DeviceUtils.showToast(R.string.wifi_not_connect);
                    LoggerFactory.getLogger("SendReceiveMain").info("host not valid");
                    finish();
                } else {
                    ShareFileInfoList entities = new ShareFileInfoList();
                    String path;
                    File file;
                    String id;
                    FileEntity task;
                    int port = UpnpManager.getInstance().getDeviceService().getHTTPPort();

                    for (int i = 0; i < files.size(); i++) {
                        path = files.get(i);
                        file = new File(path);
                        id = UuidHelper.newUuid(path);

                        task = new FileEntity();

                        task.type = "1";

                        task.pathHash = file.getPath().hashCode() + "";
                        task.fileName = file.getName();

                        task.fileSize = file.length();

                        ClientConfig.getInstance();

                        task.fileUrl = "http://" + host + ":" + port + "/getFile/";
                        task.filePath = path;
                        task.fileUuid = id;

                        entities.add(task);
                    }
                    // The list is kept before sending, so the send report can count from it.
                    transferEntities.addAll(entities);

                    DeviceUtils.sendFiles(device, entities, host, port);
                    transferWidget.setTransferring(true);
                }
            }
        }
        LoggerFactory.getLogger("SendReceiveMain").info("mission start.");
    }

    /**
     * Cancel from the widget. It clears the transferring flag and cancels the current role's list
     * through cancelTasks, which may already show a report or toast. It then resets shared state,
     * cancels all tasks and finishes.
     */
    @Override
    public final void onTransferCancelled() {
        transferWidget.setTransferring(false);
        String id = ShareFileManager.getInstance().getShareId();
        if (sessionType.equals("Sender")) {
            cancelTasks(ShareFileManager.getInstance().getSharedFiles(id));
        } else {
            cancelTasks(ShareFileManager.getInstance().getTempFiles(id));
        }
        LoggerFactory.getLogger("SendReceiveMain").info("mission cancel.");
        ShareFileManager.getInstance().reset();
        TaskManager.getInstance().cancelAll();
        finish();
    }

    /**
     * Closes the session directly, with no report, after clearing shared state and tasks.
     */
    @Override
    public final void onTransferCompleted() {
        LoggerFactory.getLogger("SendReceiveMain").info("mission end.");
        ShareFileManager.getInstance().reset();
        TaskManager.getInstance().cancelAll();
        finish();
    }

    /**
     * Button 0 is the cancel dialog's "yes": it dismisses the dialog, cancels the pending list
     * when there is one and finishes. Other ids go to the base class. pendingEntities is cleared
     * after any button, so each dialog starts from a fresh capture.
     */
    @Override
    public final boolean onButtonClick(int buttonId, Bundle args) {

        boolean handled;
        switch (buttonId) {
            case 0: {
                Fragment frag = getSupportFragmentManager().findFragmentByTag("cancel_task");
                if (frag instanceof DialogFragment) {
                    ((DialogFragment) frag).dismiss();
                }

                if (pendingEntities != null) {
                    cancelTasks(pendingEntities);
                }
                finish();

                handled = true;
                break;
            }
            default:
                handled = super.onButtonClick(buttonId, args);
                break;
        }
        pendingEntities = null;
        return handled;
    }
}
