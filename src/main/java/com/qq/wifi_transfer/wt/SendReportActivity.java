/*
 * Shows the result of a file send, using values from the launching intent, and lets the user
 * dismiss it or retry. onCreate binds the views and reads the device udn, result code, file count,
 * total size and failed-file list from the extras. It then picks the success or failure layout
 * from the result code. On retry, onClick looks the device up again by udn and checks that Wi-Fi
 * or the hotspot is up. It then stores the device in ShareFileManager and starts SendReceiveMain
 * with only the failed files.
 */
package com.qq.wifi_transfer.wt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qq.wifi_transfer.BaseActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.util.FileUtils;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;

import java.util.ArrayList;

import org.cybergarage.http.HTTP;
import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

/**
 * 发送结果展示界面
 */
public class SendReportActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = SendReportActivity.class.getSimpleName();

    private CustomTitleView titleBar;
    private TextView resultTitle;
    private TextView resultSubTitle;
    private View errorButtonPanel;
    private Button cancelButton;
    private Button retryButton;
    private Button okButton;

    /**
     * Comes from the "udn" extra; retry needs it to find the target device again.
     */
    private String deviceUdn;

    /**
     * 0 shows the success state, -100 and -101 keep the layout's default texts, and any other
     * value shows the failure state.
     */
    private int resultCode;
    /**
     * Stays 0 when the "failed_files" extra is absent.
     */
    private int failedCount;  // 失败个数
    private int fileCount;    // 发送个数
    private long totalSize;   // 总大小

    private ArrayList<String> failedFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_report);

        titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleBar.setRightButtonVisible(false);

        resultTitle = (TextView) findViewById(R.id.result_title);
        resultSubTitle = (TextView) findViewById(R.id.result_sub_title);
        errorButtonPanel = findViewById(R.id.error_button_panel);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        retryButton = (Button) findViewById(R.id.retry_button);
        okButton = (Button) findViewById(R.id.ok_button);

        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        titleBar.setOnTitleClickListener(new SendReportTitleListener(this));

        Intent dataIntent = getIntent();
        deviceUdn = dataIntent.getStringExtra("udn");
        resultCode = dataIntent.getIntExtra("code", 0);
        fileCount = dataIntent.getIntExtra("count", 0);
        totalSize = dataIntent.getLongExtra("size", 0);
        // getStringArrayListExtra returns null when the extra is missing, which is why the size is
        // read only behind the null check.
        failedFiles = dataIntent.getStringArrayListExtra("failed_files");
        if (failedFiles != null) {
            failedCount = failedFiles.size();
        }

        // Example: code 0 with count 3 shows the success text with "3" and the formatted size;
        // code -5 with two failed paths shows the failure text with 2 and the cancel/retry panel.
        switch (resultCode) {
            case -101:
            case -100:
                break;

            case 0:
                resultTitle.setText(R.string.result_title_send_ok);
                resultTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_success),
                        null, null, null);
                resultSubTitle.setText(getString(R.string.result_sub_title2, fileCount, FileUtils.formatSize(totalSize)));
                okButton.setVisibility(View.VISIBLE);
                errorButtonPanel.setVisibility(View.GONE);
                break;

            default:
                resultTitle.setText(R.string.result_title_send_failed);
                resultTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_failed),
                        null, null, null);
                // Only the failed count is shown here; the OK button is hidden and the
                // cancel/retry panel takes its place.
                resultSubTitle.setText(getString(R.string.result_sub_title3, failedCount));
                okButton.setVisibility(View.GONE);
                errorButtonPanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, so the clicked view is matched by identity.
        if (v == okButton) {
            //点击确定
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_OK_ON_SEND_REPORT);

            finish();

        } else if (v == cancelButton) {
            //点击取消
            finish();

        } else if (v == retryButton) {
            //点击重试
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_RETRY_ON_SEND_REPORT);

            // Without a udn no device can be found, so retry stops here with only a log line.
            if (deviceUdn == null) {
                LoggerFactory.getLogger(logTag).warn("retrySend:mDeviceUDN == null");
                return;
            }

            // The device is looked up again at click time, and retry stops with a toast if it is
            // no longer known.
            Device dev = DeviceUtils.findDeviceByUdn(deviceUdn);
            if (dev == null) {
                DeviceUtils.showToast(R.string.invalid_device);
                return;
            }

            // Retry continues if either a Wi-Fi connection or this phone's hotspot is available.
            if (!NetworkUtils.isWifiConnected(this)
                    && !NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
                DeviceUtils.showToast(R.string.wifi_not_connect);
                return;
            }

            // The device and the "Sender" id are stored in the ShareFileManager singleton for the
            // new send session.
            ShareFileManager.getInstance().setDevice(dev);
            ShareFileManager.getInstance().setLastId("Sender");

            // With no failed-file list, or an empty one, nothing is started and this screen stays
            // open.
            if (failedFiles != null && failedFiles.size() > 0) {
                Intent intent = new Intent(this, SendReceiveMain.class);
                ShareFileManager.getInstance().setLastId("Sender");
                intent.putStringArrayListExtra("SEND_FILES", failedFiles);
                String loc = dev.getLocation();
                // Only the host part of the device's location URL is passed on, or an empty string
                // when the location is null.
                intent.putExtra("INTENT_EXTRA_DEV", loc == null ? "" : HTTP
                        .getHost(loc));
                intent.putExtra("INTENT_EXTRA_SESSION_TYPE",
                        "Sender");
                // The device type is copied from this screen's own intent, with 1 as the default.
                intent.putExtra("INTENT_EXTRA_DEVICE_TYPE",
                        getIntent().getIntExtra("INTENT_EXTRA_DEVICE_TYPE",
                                1));
                startActivity(intent);
                // This report screen closes after starting the new send, so back from that screen
                // does not return here.
                finish();

            }
        }
    }
}
