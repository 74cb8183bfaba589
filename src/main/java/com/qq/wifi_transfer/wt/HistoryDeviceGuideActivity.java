/*
 * Waits for a device from the transfer history to come online on the current Wi-Fi or hotspot,
 * then lets the user pick files and sends them to it. The device is identified by the UDN in the
 * INTENT_EXTRA_UDN extra. refreshGuideState reads network and device state, updates texts, icon
 * and button, and posts message 3. onMessage handles 3 by refreshing again and calling
 * TransferHelper.checkAndStart with a HistoryGuideSearchListener. checkDeviceOnline posts 1 when
 * the device is online, and message 4 reschedules 3 after 10 seconds. onStart opens PickerActivity
 * for request 1001, and onActivityResult filters the picked paths and hands them to
 * SendReceiveMain as the sender.
 */
package com.qq.wifi_transfer.wt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.helper.NetworkHelper;
import com.qq.wifi_transfer.picker.PickerActivity;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.ToastBuilder;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.device.TransferHelper;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;

import java.util.ArrayList;

import org.cybergarage.http.HTTP;
import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

/**
 * Guides the user to reconnect to a device from the transfer history
 *
 */
public class HistoryDeviceGuideActivity extends BaseFragmentActivity {

    private CustomTitleView titleBar;

    private ImageView searchIcon;

    private TextView guideTextPrimary;

    private TextView guideTextSecondary;

    private TextView guideTextTertiary;

    private View loadingBar;

    private Button searchButton;

    /**
     * Read from the INTENT_EXTRA_UDN extra in onCreate and null when that extra is missing.
     */
    String deviceUdn = null;

    /**
     * Checked by startRefresh, so a second call while it is set only logs; clearRefreshing resets
     * it.
     */
    boolean refreshing = false;

    /**
     * Set on the first refresh with a connected network and cleared when the network is lost.
     * Together with resumed, it decides whether refreshGuideState posts message 3.
     */
    private boolean searchPrompted = false;

    /**
     * Set in onResume and cleared by the next connected refresh or by onPause. Returning to the
     * screen therefore starts a new search round even after one was already prompted.
     */
    private boolean resumed = false;

    /**
     * Empty until the UDN is found in DeviceManager, and it keeps the last found name if later
     * lookups fail.
     */
    private String deviceName = "";

    /**
     * Created in onCreate. It starts the search for message 3 and filters the picked files in
     * onActivityResult.
     */
    TransferHelper transferHelper = null;

    /** Type of the device chosen in onStart, passed to the send screen. */
    int deviceType = 1;

    /** Starts a background device refresh unless one is already running. */
    static void startRefresh(HistoryDeviceGuideActivity activity, boolean cpSearch) {
        if (activity.refreshing) {
            LoggerFactory.getLogger("HistoryDeviceGuideActivity").info("refresh is doing.");
        } else {
            activity.refreshing = true;
            TaskQueue.getLongOperationQueue().execute(new HistorySearchTask(activity, cpSearch));
        }
    }

    /**
     * Lets a later startRefresh queue a new task; the return value is always false.
     */
    static boolean clearRefreshing(HistoryDeviceGuideActivity activity) {
        activity.refreshing = false;
        return false;
    }

    /** Reports the device if it is online, then schedules the next search. */
    static void checkDeviceOnline(HistoryDeviceGuideActivity activity) {
        Device device = DeviceUtils.findDeviceByUdn(activity.deviceUdn);
        DeviceInfo di = DeviceManager.getInstance().findOnlineDevice(activity.deviceUdn);
        LoggerFactory.getLogger("HistoryDeviceGuideActivity").trace("dev==null?" + (device == null));
        LoggerFactory.getLogger("HistoryDeviceGuideActivity").trace("di==null?" + (di == null));
        if (di != null) {
            LoggerFactory.getLogger("HistoryDeviceGuideActivity").trace("di is online?" + di.isOnline());
        }
        // Message 1 carries the DeviceInfo only when both the UPnP lookup and the DeviceManager
        // entry exist and the entry is online; onMessage then refreshes the screen.
        if (device != null && di != null && di.isOnline()) {
            Message message = activity.getHandler().obtainMessage(1, di);
            activity.getHandler().sendMessage(message);
        }
        // Sent whether or not the device was found, so the next search is scheduled after a
        // successful check too.
        activity.getHandler().sendEmptyMessage(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_guide);

        transferHelper = new TransferHelper();

        titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleBar.setRightButtonVisible(false);
        titleBar.setTitle(R.string.app_name);
        titleBar.setOnTitleClickListener(new HistoryGuideTitleListener(this));

        searchIcon = (ImageView) findViewById(R.id.history_guide_icon_search);

        guideTextPrimary = (TextView) findViewById(R.id.history_guide_text1);
        guideTextSecondary = (TextView) findViewById(R.id.history_guide_text2);
        guideTextTertiary = (TextView) findViewById(R.id.history_guide_text3);

        searchButton = (Button) findViewById(R.id.history_guide_search_btn);

        loadingBar = findViewById(R.id.loading_bar);

        final Intent intent = getIntent();
        deviceUdn = intent.getStringExtra("INTENT_EXTRA_UDN");

        // Registered here and removed in onDestroy, so NetworkHelper can post to this handler for
        // the activity's whole life.
        NetworkHelper.getInstance(app).addHandler(getHandler());
    }

    /**
     * Counts as connected when Wi-Fi is connected or the hotspot is enabled. Without a connection
     * it shows the offline tip, disables the button and cancels pending message 3. With one, it
     * shows either the found device (button enabled, message 6 hides the loader) or the SSID hint
     * (button disabled, loader shown after 3 seconds through message 5).
     */
    private void refreshGuideState() {
        DeviceInfo di = DeviceManager.getInstance().findByUdn(deviceUdn);
        if (di != null) {
            deviceName = di.getName();
        }
        boolean networkConnected = NetworkUtils.isWifiConnected(getApplicationContext())
                || NetUtils.isHotspotEnabled(WTApplication.getInstance());
        if (!networkConnected) {
            searchPrompted = false;
            guideTextPrimary.setText(R.string.history_guide_tip);
            guideTextSecondary.setVisibility(View.INVISIBLE);
            guideTextTertiary.setVisibility(View.INVISIBLE);
            searchButton.setEnabled(false);
            loadingBar.setVisibility(View.INVISIBLE);
            // Removing pending searches stops the 3 and 4 polling cycle while the network is down.
            getHandler().removeMessages(3);
        } else {
            // Message 3 itself calls this method, so without this check every refresh would post
            // another search and the two would loop.
            if (!searchPrompted || resumed) {
                getHandler().sendEmptyMessage(3);
            }
            searchPrompted = true;
            resumed = false;
            String ssid = NetUtils.getCurrentSsid(getApplicationContext());
            guideTextSecondary.setText(getString(R.string.history_guide_text2, ssid));
            guideTextTertiary.setText(R.string.history_guide_text3);
            LoggerFactory.getLogger("HistoryDeviceGuideActivity").trace("di==null?" + (di == null));
            if (null != di)
                LoggerFactory.getLogger("HistoryDeviceGuideActivity").trace("di is online?" + di.isOnline());
            if (di != null && di.isOnline()) {
                // Device found: enable the start button and stop the loading indicator
                searchButton.setEnabled(true);
                getHandler().sendEmptyMessage(6);
                String foundTip = getString(R.string.history_guide_text4, deviceName);
                guideTextPrimary.setText(foundTip);
                guideTextSecondary.setVisibility(View.INVISIBLE);
                guideTextTertiary.setVisibility(View.INVISIBLE);
                searchIcon.setImageResource(R.drawable.ico_search_online);
            } else {
                String offlineTip = getString(R.string.history_guide_text1, deviceName);
                guideTextPrimary.setText(offlineTip);
                searchButton.setEnabled(false);
                // Message 5 shows the loading bar only if the device is still not found 3 seconds
                // later; message 6 cancels it when the device appears first.
                getHandler().sendEmptyMessageDelayed(5, 3000);
                guideTextSecondary.setVisibility(View.VISIBLE);
                guideTextTertiary.setVisibility(View.VISIBLE);
                searchIcon.setImageResource(R.drawable.ico_search_offline);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        refreshGuideState();
    }

    @Override
    protected void onPause() {
        // Cancels pending searches before pausing; onResume restarts them through
        // refreshGuideState with resumed set.
        getHandler().removeMessages(3);
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        NetworkHelper.getInstance(app).removeHandler(getHandler());
        super.onDestroy();
    }

    @Override
    protected final void onMessage(Message msg) {
        // Messages 1 and 2 only refresh the screen, and 3 refreshes and starts a search. Message 4
        // schedules the next 3 after 10000 ms, 5 shows the loading bar, and 6 hides it and cancels
        // any pending 5.
        switch (msg.what) {
        case 3:
            refreshGuideState();
            transferHelper.checkAndStart(new HistoryGuideSearchListener(this));
            break;
        case 4:
            getHandler().sendEmptyMessageDelayed(3, 10000);
            break;
        case 1:
            refreshGuideState();
            break;
        case 2:
            refreshGuideState();
            break;
        case 5:
            loadingBar.setVisibility(View.VISIBLE);
            break;
        case 6:
            getHandler().removeMessages(5);
            loadingBar.setVisibility(View.INVISIBLE);
            break;
        }
    }

    public void onStart(View v) {
        // Stops search polling before leaving for the picker. Nothing happens if either device
        // lookup finds nothing.
        getHandler().removeMessages(3);
        final DeviceInfo di = DeviceManager.getInstance().findOnlineDevice(deviceUdn);
        Device device = DeviceUtils.findDeviceByUdn(deviceUdn);
        if (null != device && null != di) {
            deviceType = di.getType();
            // ShareFileManager keeps this device, and onActivityResult reads it back when the
            // picker returns.
            ShareFileManager.getInstance().setDevice(device);

            Intent pickerIntent = new Intent(HistoryDeviceGuideActivity.this, PickerActivity.class);
            // Only type 1001 checks capability bit 2; a clear bit marks the old mode, e.g. cap 5
            // gives true and cap 6 gives false.
            boolean isWiFiTransferOld = false;
            if (1001 == deviceType) {
                // Looks the device up again by the UPnP device's own UDN to read its capability;
                // if this lookup fails, the old-mode flag stays false.
                DeviceInfo dif = DeviceManager.getInstance().findOnlineDevice(device.getUDN());
                if (dif != null) {
                    int cap = dif.getCapability();
                    isWiFiTransferOld = ((cap & 2) == 0);
                }
            }
            pickerIntent.putExtra("wifi_transfer_old", isWiFiTransferOld);
            // Request code 1001 is the one onActivityResult checks for; the push_up animation
            // plays as the picker opens.
            startActivityForResult(pickerIntent, 1001);
            overridePendingTransition(R.anim.push_up, R.anim.stayawy);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int rspCode, Intent data) {
        // Only an OK result from the picker request is handled, so a cancelled picker leaves this
        // screen open.
        if (reqCode == 1001 && rspCode == Activity.RESULT_OK) {
            // get Device currently
            Device device = ShareFileManager.getInstance().getDevice();
            // Judge whether the currently this Device is null
            if (device == null) {
                new ToastBuilder(this).setTextRes(R.string.invalid_device).showOnUiThread();
                return;
            }

            // result by Picker
            ArrayList<String> pickResultList = data.getStringArrayListExtra("INTENT_EXTRA_PICKER");

            // empty file path processing
            pickResultList = transferHelper.filterNonEmptyFiles(pickResultList);
            // When the selection is empty, or everything was filtered out, the screen closes with
            // a toast instead of opening the send screen.
            if (pickResultList == null || pickResultList.size() <= 0) {
                new ToastBuilder(this).setTextRes(R.string.send_file_cannot_null).showOnUiThread();
                finish();
                return;
            }

            ShareFileManager.getInstance().setLastId("Sender");
            Intent intent = new Intent(HistoryDeviceGuideActivity.this, SendReceiveMain.class);
            ShareFileManager.getInstance().setLastId("Sender");

            intent.putStringArrayListExtra("SEND_FILES", pickResultList);
            String local = device.getLocation();
            // The device location URL is reduced to its host with HTTP.getHost; a missing location
            // sends an empty string.
            local = (local == null) ? ("") : (HTTP.getHost(local));
            intent.putExtra("INTENT_EXTRA_DEV", local);
            intent.putExtra("INTENT_EXTRA_SESSION_TYPE", "Sender");
            // Forwards the type of the device chosen in onStart.
            intent.putExtra("INTENT_EXTRA_DEVICE_TYPE", deviceType);
            startActivity(intent);

            // Finishing here means Back from the send screen does not return to this guide.
            HistoryDeviceGuideActivity.this.finish();
        }
    }

}
