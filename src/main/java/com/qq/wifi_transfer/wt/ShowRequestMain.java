/*
 * Shows an incoming file-share request with the sender's name, a device-type icon and the first
 * file's name, and lets the user accept or refuse it. onCreate reads the current request from
 * ShareFileManager and makes this screen's handler the secondary handler of MessageCenter until
 * onDestroy. onMessage closes the screen on message 102 (the sender cancelled) or 158. The refuse
 * button and the back key both deny the current request through requestHelper.
 */
package com.qq.wifi_transfer.wt;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qq.wifi_transfer.BaseActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.widget.ToastBuilder;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.discovery.FileEntity;
import com.qq.wifi_transfer.wt.handler.MessageCenter;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

public class ShowRequestMain extends BaseActivity implements View.OnClickListener {
    private TextView deviceNameText;
    private TextView filesText;
    private View refuseButton;
    private View acceptButton;

    /**
     * True only between onResume and onPause, so the cancel toast appears only while the screen is
     * in front.
     */
    private boolean resumed = false;

    /**
     * Provides the device-type lookup, accept and deny for this screen.
     */
    private ShareFileRequestHelper requestHelper = new ShowRequestCloseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt_show_request_main);

        // 设备名字组件
        deviceNameText = (TextView) findViewById(R.id.wt_request_dev);
        // 文件描述
        filesText = (TextView) findViewById(R.id.wt_request_files_text);
        // 接收按钮
        acceptButton = findViewById(R.id.wt_accept);
        // 拒绝按钮
        refuseButton = findViewById(R.id.wt_refuse);

        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

        ShareRequest data = ShareFileManager.getInstance().getCurrentEntity();
        // With no pending request the screen closes; finish() does not return early, so the log
        // line below still runs.
        if (data == null) {
            finish();

            LoggerFactory.getLogger("ShowRequestMain").info("init:dataPacket is null.");

        } else {

            // Devices are keyed by udn, which is "uuid:" followed by the request's uuid.
            String uuid = "uuid:" + data.uuid;
            Device device = DeviceUtils.findDeviceByUdn(uuid);

            String name;
            if (device != null) {
                name = device.getFriendlyName();
            } else {
                // For an unknown device the request's uin is shown as the name, and a
                // SearchUnicastRunnable with the sender's host is queued on the long-operation
                // queue.
                name = data.uin;
                TaskQueue.getLongOperationQueue().execute(new SearchUnicastRunnable(this, data.host));
            }
            deviceNameText.setText(name);

            int type = requestHelper.loadDeviceType(uuid);
            // Type 1002 gets the mbp icon and 502 gets the ipad icon; 1, 2, 3 and any other value
            // get the android icon.
            switch (type) {
                case 1002:
                    deviceNameText.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.icon_state_mbp_3, 0, 0);
                    break;

                case 502:
                    deviceNameText
                            .setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.icon_state_ipad_3, 0, 0);
                    break;

                case 1:
                case 2:
                case 3:
                default:
                    deviceNameText.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.icon_state_android_3, 0, 0);
                    break;
            }

            // Only the first file's name is shown; with no files the layout's default text stays.
            if (data.files != null && data.files.size() > 0) {
                FileEntity fe = data.files.get(0);
                filesText.setText(getString(R.string.share_file_request_message, fe.fileName));
            }

        }

        // Runs even when the request was missing and finish() was called; onDestroy clears it
        // again.
        MessageCenter.getInstance().setSecondaryHandler(getHandler());

        // With "background" set, the task goes behind other apps right after it is created.
        final boolean background = getIntent().getBooleanExtra("background", false);
        if (background) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Cleared so that MessageCenter no longer passes messages to this destroyed screen's
        // handler.
        MessageCenter.getInstance().setSecondaryHandler(null);

        super.onDestroy();

    }

    @Override
    protected final void onMessage(Message msg) {

        switch (msg.what) {
        // 对方取消发送
            case 102:
                // The screen closes whether or not the toast is shown.
                if (resumed) {
                    DeviceUtils.showToast(R.string.toast_opposite_cancel_send);
                }
                finish();
                break;

            // 关闭这个窗口
            case 158:
                finish();
                break;
        }
    }

    private void refuseRequest() {
        ShareRequest data = ShareFileManager.getInstance().getCurrentEntity();
        if (data == null) {
            LoggerFactory.getLogger("ShowRequestMain").info("onRefuse:dataPacket is null.");
        } else {
            // The request is denied first, and the toast is shown only when there was a request to
            // deny.
            requestHelper.deny(data);
            ToastBuilder builder = new ToastBuilder(this);
            builder.setTextRes(R.string.toast_myself_cancel_receive).showOnUiThread();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.wt_refuse:
                StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_REFUSE_BUTTON);

                refuseRequest();
                finish();
                break;

            case R.id.wt_accept:
                StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_ACCEPT_BUTTON);

                // The screen closes only when accept() returns true. Otherwise it stays open.
                if (requestHelper.accept()) {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held back key refuses only once; the key still goes on to
        // the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            refuseRequest();
        }

        return super.onKeyDown(keyCode, event);
    }
}
