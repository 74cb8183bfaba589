/*
 * Runs the main screen, which lists peer devices, shows the current Wi-Fi or hotspot state, and
 * offers actions to turn on Wi-Fi, create or close a hotspot, search for devices and send files.
 * Results from helpers and timers come back as handler message codes that onMessage switches on,
 * and most of these paths end in updateWifiState. updateWifiState maps the network into one of the
 * screen states and redraws the guide, the icon and the links. While a search, Wi-Fi start,
 * hotspot start or stop, or the loading dialog is active, the guide stays hidden. Sending runs
 * from onItemClick to PickerActivity, then onActivityResult, then SendReceiveMain, with the chosen
 * device held in ShareFileManager between these calls.
 */
package com.qq.wifi_transfer.wt;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.helper.VersionUpdateHelper;
import com.qq.wifi_transfer.picker.PickerActivity;
import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.util.StorageUtil;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.LoadingDialog;
import com.qq.wifi_transfer.widget.LoadingDialogBuilder;
import com.qq.wifi_transfer.widget.ToastBuilder;
import com.qq.wifi_transfer.wt.adapter.DeviceListAdapter;
import com.qq.wifi_transfer.wt.device.DeviceConfig;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.device.TransferHelper;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.handler.MessageCenter;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;
import com.qq.wifi_transfer.wt.network.WifiApManager;
import com.qq.wifi_transfer.wt.network.WifiConnector;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.cybergarage.http.HTTP;
import org.cybergarage.upnp.Device;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用主界面
 */
public class WifiTransferMain extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private static final Logger log = LoggerFactory.getLogger("WifiTransferMain");
    ListView deviceList;
    View configGuideLayout;
    View guidToast;
    TextView guidToastText;
    private TextView emptyGuideText;
    private TextView myNameText;
    private TextView wifiNameText;
    private ImageView wifiIcon;
    private TextView wifiSettingText;
    private TextView configApText;
    /**
     * Shared by openWifi and hotspot creation, which set their own message before showing it. Its
     * isShowing state counts as one of the busy conditions in updateWifiState.
     */
    LoadingDialog loadingDialog;
    private CustomTitleView titleBar;

    /**
     * Obtained from the base activity in onCreate. The codes posted to it are the ones onMessage
     * switches on. DeviceManager and the cloud discovery manager hold it only between onResume and
     * onPause.
     */
    Handler handler;

    private DeviceListAdapter deviceAdapter;
    private WifiStateReceiver wifiStateReceiver;
    private WifiApStateReceiver apStateReceiver;
    /**
     * Set when EVENT_INIT_ALL_DONE arrives. Until then, onResume skips its search step.
     */
    private boolean initDone = false;

    /**
     * True from startSearch until the EVENT_SEARCH timer runs out, onConfigAp closes the hotspot,
     * or onPause. While it is true, updateWifiState keeps the list visible and the guide hidden,
     * and onResume starts no new search.
     */
    volatile boolean searching = false;

    /**
     * Ticks of the EVENT_SEARCH timer since startSearch reset it to 0.
     */
    int searchCount = 0;
    int backPressCount = 0;
    /**
     * Records whether Wi-Fi was on when hotspot creation began. onApFailed and onApDisabled reopen
     * Wi-Fi only when it is true, and clear it once used.
     */
    boolean wifiWasEnabled = false;

    private static final int EVENT_SEARCH = 152;
    public static final int EVENT_WIFI_STATE_CHANGED = 156;
    public static final int EVENT_INIT_ALL_DONE = 160;
    public static final int EVENT_GET_VERSION_INFO_SUCCESS = 1000;

    /**
     * Screen states. getWifiState returns only values 0 to 3. Value 4 is passed straight to
     * updateViewsForState to hide the guide while an operation is busy.
     */
    private static final int WIFI_STATE_DISABLED = 0;
    private static final int WIFI_STATE_NOT_CONNECTED = 1;
    private static final int WIFI_STATE_NO_DEVICE = 2;
    private static final int WIFI_STATE_FOUND_DEV = 3;
    private static final int WIFI_STATE_NOT_AVAILABLE = 4;

    TransferHelper transferHelper = null;
    /**
     * Type of the device last chosen in onItemClick, passed to the send screen.
     */
    int deviceType = 1;
    /**
     * The state computed by the latest updateWifiState call.
     */
    private int wifiStatus = WIFI_STATE_DISABLED;
    volatile boolean refreshing = false;

    /**
     * Created lazily the first time the state is NOT_CONNECTED. Its scan is stopped when the state
     * moves away from NOT_CONNECTED, on pause, on destroy, and once this device's hotspot is up.
     */
    WifiConnector hotspotHelper;

    /**
     * Finds the views and wires the list and title listeners first, because updateWifiState writes
     * to those views. Without external storage it shows a toast and finishes, skipping all network
     * setup. Otherwise it draws the initial state, hands the handler to checkQCloudProcess and
     * starts the statistics timer. An update check runs only while the show_new_version_tip
     * preference is false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt_main);

        transferHelper = new TransferHelper();

        deviceList = (ListView) findViewById(R.id.devList);
        View emptyView = findViewById(R.id.list_empty);
        emptyGuideText = (TextView) emptyView.findViewById(R.id.device_list_empty_guide);
        deviceList.setEmptyView(emptyView);
        myNameText = (TextView) findViewById(R.id.txt_myName);
        wifiIcon = (ImageView) findViewById(R.id.wt_wifi_icon);
        wifiNameText = (TextView) findViewById(R.id.txt_wifi_name);
        configGuideLayout = findViewById(R.id.wt_config_wifi_guid_lay);
        configGuideLayout.setVisibility(View.GONE);

        guidToast = findViewById(R.id.guid_toast);
        guidToastText = (TextView) findViewById(R.id.guid_toast_text);
        wifiSettingText = (TextView) findViewById(R.id.wifi_setting);
        configApText = (TextView) findViewById(R.id.wifi_configAp);
        // Created with an empty message, because each caller sets its own text before calling
        // show.
        loadingDialog = new LoadingDialogBuilder(this).setMessage("").create();

        titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleBar.setLeftButtonVisible(false);

        deviceList.setOnItemClickListener(this);
        deviceAdapter = new DeviceListAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        titleBar.setOnTitleClickListener(new WifiTransferTitleListener(this));

        handler = getHandler();

        if (!StorageUtil.isExternalStorageAvailable()) {
            new ToastBuilder(this).setTextRes(R.string.media_unavailable).showOnUiThread();
            finish();
            log.info("external storage not mounted.");
        } else {
            updateWifiState();

            transferHelper.checkQCloudProcess(getApplicationContext(), handler);

            StatisticsReportHelper.getInstance(this).startStatisticsReportTimer();

            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(WTApplication
                    .getContext());
            boolean showNewVersion = shared.getBoolean("show_new_version_tip", false);
            if (!showNewVersion) {
                VersionUpdateHelper versionUpdateHelper = new VersionUpdateHelper(this, false);
                versionUpdateHelper.checkUpdate(new VersionCheckListener(this), false);
            }
        }
    }

    /**
     * Does nothing once the activity is finishing. Any exception from dismiss is logged and
     * swallowed, so it never escapes into the hotspot callbacks that call this method.
     */
    final void dismissLoading() {
        if (!isFinishing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ise) {
                log.debug("");
                log.debug(Log.getStackTraceString(ise));
            }
        }
    }

    /**
     * Needs two presses to exit. The first press raises the count to 1, shows the hint and
     * schedules the reset. A second press before the reset brings the count to 2 and takes the
     * exit branch, which stops the statistics timer and the transfer helper before finishing.
     */
    @Override
    public void onBackPressed() {
        // resetBackPressCount resets the counter 3500 ms after the first press.
        backPressCount++;
        if (backPressCount < 2) {
            Toast.makeText(this, R.string.back_twice_to_exit, Toast.LENGTH_LONG).show();
            handler.postDelayed(new BackPressResetRunnable(this), 3500);
        } else {
            StatisticsReportHelper.getInstance(this).stopStatisticsReportTimer();
            transferHelper.exit();
            finish();
        }
    }

    /**
     * The menu key opens the settings screen, recording the same statistic as openSettings, and
     * consumes the event. Every other key is left to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_SETTING_BUTTON);
                Intent i = new Intent(this, SettingsMain.class);
                startActivity(i);
                return true;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Stops any hotspot scan and shuts down the task queues, including the long-operation queue
     * used by refreshDevices, before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (hotspotHelper != null) {
            hotspotHelper.stopScan();
        }
        TaskQueue.shutdownAll();
        super.onDestroy();
    }

    /**
     * Central redraw. It writes the SSID and the empty-list guide, computes the state, applies it
     * to the views, picks the icon, and then overrides the views to NOT_AVAILABLE while any busy
     * flag is set. It finally starts or stops the hotspot scan to match the state.
     */
    final void updateWifiState() {
        log.info("updateWifiState");
        String ssid = NetUtils.getCurrentSsid(getApplicationContext());
        wifiNameText.setText(ssid);

        // An empty SSID gets the generic guide text. Otherwise the SSID is put into the guide,
        // e.g. "Home" is inserted into device_list_empty_guide.
        if (TextUtils.isEmpty(ssid)) {
            emptyGuideText.setText(getString(R.string.device_list_empty_guide2));
        } else {
            emptyGuideText.setText(getString(R.string.device_list_empty_guide, ssid));
        }

        wifiStatus = getWifiState();
        log.debug("getWifiStatus" + wifiStatus);
        // The state branch can overwrite the texts set above. For example, DISABLED clears the
        // Wi-Fi name, and NOT_CONNECTED replaces it with the not-available text.
        updateViewsForState(wifiStatus, ssid);

        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) wifiIcon.getLayoutParams();
        boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                NetUtils.isHotspotEnabled(WTApplication.getInstance());
        // With no Wi-Fi connection and no hotspot, or an SSID equal to CMCC ignoring case, the
        // no-Wi-Fi icon is shown. With the hotspot on, the hotspot icon is shown. Otherwise the
        // Wi-Fi icon is pushed down 3 dp, rounded: density 2.0 gives 6.5, which the cast truncates
        // to 6 px.
        if (!isWifi || "CMCC".equalsIgnoreCase(ssid)) {
            wifiIcon.setImageResource(R.drawable.wifi_status_no_wifi);
            mLayoutParams.topMargin = 0;
        } else if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
            wifiIcon.setImageResource(R.drawable.wifi_ap_icon);
            mLayoutParams.topMargin = 0;
        } else {
            wifiIcon.setImageResource(R.drawable.wifi_wifi_menu_wifi);
            mLayoutParams.topMargin = (int) (getResources().getDisplayMetrics().density * 3 + 0.5f);
        }
        wifiIcon.setLayoutParams(mLayoutParams);

        // Any running operation hides the guide, even if the real state would show it.
        if (searching || apStopping || wifiOpening || startingAp || loadingDialog.isShowing()) {
            updateViewsForState(WIFI_STATE_NOT_AVAILABLE, "");
        }
        // Forces the list visible during a search. Otherwise the ListView's empty-view handling
        // would hide it while the list has no items.
        if (searching) {
            deviceList.setVisibility(View.VISIBLE);
        }

        DeviceConfig.getInstance();
        // Scans for peer hotspots only while Wi-Fi is on but unusable, and stops a running scan in
        // every other state.
        if (wifiStatus == WIFI_STATE_NOT_CONNECTED) {
            if (hotspotHelper == null) {
                hotspotHelper = new WifiConnector();
            }
            hotspotHelper.startScan(WifiConnector.getHotspotPrefix());
        } else if (hotspotHelper != null) {
            hotspotHelper.stopScan();
        }
    }

    /**
     * Each call starts with the guide visible and the tip hidden. Each state then chooses which of
     * the two action links shows and what it says. Value 4 only hides the guide and leaves the
     * links as they were.
     */
    private void updateViewsForState(int wifiStatus, String ssid) {
        configGuideLayout.setVisibility(View.VISIBLE);
        guidToast.setVisibility(View.GONE);
        switch (wifiStatus) {
            case WIFI_STATE_DISABLED:
                wifiSettingText.setVisibility(View.VISIBLE);
                configApText.setVisibility(View.GONE);
                wifiSettingText.setText(R.string.wifi_setting_open);
                wifiNameText.setText("");
                emptyGuideText.setText(getString(R.string.device_list_empty_guide2));
                break;
            case WIFI_STATE_NOT_CONNECTED:
                wifiSettingText.setVisibility(View.GONE);
                configApText.setVisibility(View.VISIBLE);
                configApText.setText(R.string.wifi_setting_open_ap);
                wifiNameText.setText(R.string.wifi_not_available);
                emptyGuideText.setText(getString(R.string.device_list_empty_guide2));
                break;
            // FOUND_DEV hides the guide and then runs the NO_DEVICE code, so both states get the
            // same links.
            case WIFI_STATE_FOUND_DEV:
                configGuideLayout.setVisibility(View.GONE);
            case WIFI_STATE_NO_DEVICE:
                if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
                    wifiSettingText.setVisibility(View.GONE);
                    configApText.setVisibility(View.VISIBLE);
                    configApText.setText(R.string.wifi_setting_close_ap);
                    // apStarted is set by onApEnabled and cleared here, so the hotspot tip appears
                    // once. The delayed EVENT_WIFI_STATE_CHANGED then redraws 3 s later, and the
                    // tip is hidden again by the reset at the top of this method.
                    if (apStarted) {
                        apStarted = false;
                        String msg = getString(R.string.config_wifi_tip1, ssid);
                        configGuideLayout.setVisibility(View.VISIBLE);
                        guidToast.setVisibility(View.VISIBLE);
                        guidToastText.setText(msg);
                        handler.sendEmptyMessageDelayed(EVENT_WIFI_STATE_CHANGED, 3000);
                    }

                } else {
                    configApText.setVisibility(View.GONE);
                    wifiSettingText.setVisibility(View.VISIBLE);
                    wifiSettingText.setText(R.string.wifi_setting_settings);
                }
                break;
            case WIFI_STATE_NOT_AVAILABLE:
                configGuideLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected final void onMessage(Message msg) {
        switch (msg.what) {
            // Code 1 is sent by onSearchFinished once a search task ends. It refreshes the list
            // and the state.
            case 1:
                deviceAdapter.notifyDataSetChanged();
                updateWifiState();
                break;
            // Codes 2 and 3 redraw only when the list has entries. onItemClick sends 3 after
            // marking a device offline, and onSearchDevice sends it after each search request.
            case 2:
            case 3:
                if (deviceAdapter.getCount() > 0) {
                    deviceAdapter.notifyDataSetChanged();
                    updateWifiState();
                }
                break;
            // Ticks once per second. startSearch sends the first tick with the count at 0. Ticks
            // with counts 0 to 5 increment and reschedule, and the seventh tick, at count 6 and
            // about 6 s in, clears searching and redraws.
            case EVENT_SEARCH:
                if (searchCount <= 5) {
                    searchCount++;
                    handler.sendEmptyMessageDelayed(EVENT_SEARCH, 1000);
                } else {
                    handler.removeMessages(EVENT_SEARCH);
                    searching = false;
                    updateWifiState();
                }
                break;
            case EVENT_WIFI_STATE_CHANGED:
                log.info("!!!EVENT_WIFI_STATE_CHANGED");
                updateWifiState();
                break;
            case EVENT_INIT_ALL_DONE:
                initDone = true;
                // Boolean.valueOf is true only for text equal to "true" ignoring case. In that
                // case the screen shows a toast and finishes instead of starting services.
                if (msg.obj != null && Boolean.valueOf(msg.obj.toString())) {
                    new ToastBuilder(this).setTextRes(R.string.weiyun_and_wt_is_working).showOnUiThread();
                    finish();
                } else {
                    boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                            NetUtils.isHotspotEnabled(WTApplication.getInstance());
                    // Services start only on a Wi-Fi connection or an active hotspot whose SSID is
                    // not CMCC. The screen is redrawn in both cases.
                    if (isWifi && !"CMCC".equalsIgnoreCase(NetUtils.getCurrentSsid(getApplicationContext()))) {

                        transferHelper.checkAndStart(new DeviceManagerStartListener(this));
                        log.info("init:ok");
                    } else {
                        log.warn("init:network is not ok or is cmcc.");
                    }
                    updateWifiState();
                }
                break;
            // Also sent on every onResume, so the title's new-version marker follows the
            // preference even without a fresh version check.
            case EVENT_GET_VERSION_INFO_SUCCESS:
                SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(WTApplication
                        .getContext());
                titleBar.setNewNoticeVisible(shared.getBoolean("show_new_version_tip", false));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Points the device and cloud discovery managers at this screen's handler. onPause sets
        // them back to null.
        DeviceManager.getInstance().setHandler(handler);
        UpnpManager.getInstance().getCloudDiscoverManager().setHandler(handler);
        myNameText.setText(DeviceConfig.getInstance().getNickName());

        deviceAdapter.notifyDataSetChanged();

        if (wifiStateReceiver == null) {
            wifiStateReceiver = new WifiStateReceiver(this);
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the application context, and onPause unregisters it from the same context.
        // A new registration is made on each resume.
        getApplicationContext().registerReceiver(wifiStateReceiver, mFilter);
        updateWifiState();

        // Runs only after initialisation and only when no search is running and the network passes
        // the same Wi-Fi, hotspot and CMCC check. A non-empty list calls searchUnavailableDevices.
        // An empty list posts ResumeSearchRunnable 200 ms later on the name view.
        if (initDone) {
            UpnpManager.getInstance().onBackupPlanChanged();
            boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                    NetUtils.isHotspotEnabled(WTApplication.getInstance());
            if (!searching && isWifi && !"CMCC".equalsIgnoreCase(NetUtils.getCurrentSsid(getApplicationContext()))) {
                if (deviceAdapter.getCount() > 0) {

                    transferHelper.searchUnavailableDevices();
                    log.info("onResume:call searchUnavailableDevices()");

                } else {
                    myNameText.postDelayed(new ResumeSearchRunnable(this), 200);
                }
            } else {
                log.info("onResume:netowrk not ok or cmcc or searching.");
            }
        }
        super.onResume();

        // The hotspot receiver is registered here only when the hotspot is already on. onConfigAp
        // registers it itself when it creates one.
        if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
            registerApStateReceiver();
        }
        handler.sendEmptyMessage(EVENT_GET_VERSION_INFO_SUCCESS);
    }

    @Override
    protected void onPause() {
        DeviceManager.getInstance().setHandler(null);
        UpnpManager.getInstance().getCloudDiscoverManager().setHandler(null);
        // Cleared so that the next onResume passes its !searching check.
        searching = false;

        super.onPause();

        if (apStateReceiver != null) {
            unregisterReceiver(apStateReceiver);
            apStateReceiver = null;
        }
        // unregisterReceiver throws when the receiver is not registered. The exception is logged
        // rather than propagated.
        try {
            getApplicationContext().unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            log.warn(Log.getStackTraceString(e));
        }
        if (hotspotHelper != null) {
            hotspotHelper.stopScan();
        }
    }

    /**
     * Positions outside the adapter are ignored. An offline entry opens the history guide for its
     * UDN when Wi-Fi or a hotspot is up, and otherwise only shows a hint. An online entry needs a
     * live UPnP device with the same UDN.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < deviceAdapter.getCount()) {
            DeviceInfo deviceInfo = (DeviceInfo) deviceAdapter.getItem(position);
            if (!deviceInfo.isOnline()) {
                boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                        NetUtils.isHotspotEnabled(WTApplication.getInstance());
                if (isWifi) {
                    String udn = deviceInfo.getUdn();
                    Intent i = new Intent(this, HistoryDeviceGuideActivity.class);
                    i.putExtra("INTENT_EXTRA_UDN", udn);
                    startActivity(i);
                } else {
                    DeviceUtils.showToast(R.string.history_guide_tip);
                }
            } else {
                // If the live device has gone, the entry is marked offline and code 3 redraws the
                // list.
                Device device = DeviceUtils.findDeviceByUdn(deviceInfo.getUdn());
                if (device == null) {
                    DeviceUtils.showToast(R.string.invalid_device);
                    deviceInfo.setOnline(false);
                    handler.sendEmptyMessage(3);
                } else {
                    boolean isWifi = NetworkUtils.isWifiConnected(this) ||
                            NetUtils.isHotspotEnabled(WTApplication.getInstance());
                    boolean compatOldVersion = false;
                    if (!isWifi) {
                        DeviceUtils.showToast(R.string.wifi_not_connect);
                    } else {
                        // The type and the device are stored here because onActivityResult reads
                        // both after the picker returns.
                        deviceType = deviceInfo.getType();
                        ShareFileManager.getInstance().setDevice(device);

                        // 弹出文件选择界面
                        Intent i = new Intent(this, PickerActivity.class);
                        // compatOldVersion can become true only when the chosen device has type
                        // 1001 and capability bit 0x2 clear.
                        if (1001 == deviceType) {
                            // Capability is read from DeviceManager's online entry for the same
                            // UDN, not from the clicked item. With no such entry, the flag stays
                            // false.
                            DeviceInfo localDeviceInfo = DeviceManager.getInstance().findOnlineDevice(device.getUDN());
                            if (localDeviceInfo != null) {
                                compatOldVersion = (localDeviceInfo.getCapability() & 2) == 0;
                            }
                        }
                        i.putExtra("wifi_transfer_old", compatOldVersion);
                        // Request code 1000 is the one onActivityResult checks for.
                        startActivityForResult(i, 1000);
                        overridePendingTransition(R.anim.push_up, R.anim.stayawy);
                    }
                }
            }
        }
    }

    /**
     * Acts only on a successful picker result. The target device is the one stored by onItemClick.
     * A null or empty file list after filtering gives a toast instead of opening the send screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Device device = ShareFileManager.getInstance().getDevice();
            if (device == null) {
                new ToastBuilder(this).setTextRes(R.string.invalid_device).showOnUiThread();
            } else {
                ArrayList<String> files = data.getStringArrayListExtra("INTENT_EXTRA_PICKER");
                files = transferHelper.filterNonEmptyFiles(files);
                if (files != null && files.size() > 0) {
                    ShareFileManager.getInstance().setLastId("Sender");
                    Intent i = new Intent(this, SendReceiveMain.class);
                    ShareFileManager.getInstance().setLastId("Sender");
                    i.putStringArrayListExtra("SEND_FILES", files);
                    // A null device location gives an empty host. Otherwise HTTP.getHost takes the
                    // host part of the location URL.
                    String host = device.getLocation();
                    host = host == null ? "" : HTTP.getHost(host);
                    i.putExtra("INTENT_EXTRA_DEV", host);
                    i.putExtra("INTENT_EXTRA_SESSION_TYPE", "Sender");
                    // The type of the device chosen in onItemClick is passed on.
                    i.putExtra("INTENT_EXTRA_DEVICE_TYPE", deviceType);
                    startActivity(i);
                } else {
                    new ToastBuilder(this).setTextRes(R.string.send_file_cannot_null).showOnUiThread();
                }
            }
        }
    }

    private void refreshDevices(boolean cpSearch) {
        // Prevents overlapping search tasks. onSearchFinished clears refreshing. It is volatile
        // because the task runs on the long-operation queue.
        if (refreshing) {
            log.info("refresh is doing.");
        } else {
            refreshing = true;
            TaskQueue.getLongOperationQueue().execute(new TransferSearchTask(this, cpSearch));
        }
    }

    /**
     * Guards against a second registration. It registers on the activity context, which is also
     * where onPause unregisters it.
     */
    private void registerApStateReceiver() {
        if (apStateReceiver == null) {
            apStateReceiver = new WifiApStateReceiver(this);
            IntentFilter mFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
            registerReceiver(apStateReceiver, mFilter);
        }
    }

    /**
     * Returns false only when no activity can handle the intent. Any other failure from
     * startActivity propagates.
     */
    private boolean tryStartActivity(Intent intent) {
        boolean tryStartActivityDone = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            tryStartActivityDone = false;
        }
        return tryStartActivityDone;
    }

    /**
     * Set by openWifi and cleared by onWifiEnabled. While it is true, updateWifiState keeps the
     * guide hidden.
     */
    boolean wifiOpening = false;

    String openingWifiTip = "";

    /**
     * Requests Wi-Fi on, marks it as opening and shows the blocking dialog. It hides the guide
     * immediately, without waiting for the next redraw.
     */
    final void openWifi(boolean showSearching) {
        WTApplication.getInstance().getWifiManager().setWifiEnabled(true);
        wifiOpening = true;
        String waitMsg = getString(R.string.opening_wifi);
        // showSearching switches both the dialog text and the stored tip to the "searching"
        // strings. This is used when Wi-Fi is restored after closing the hotspot.
        if (showSearching) {
            waitMsg = getString(R.string.searching_wifi);
        }
        loadingDialog.setMessage(waitMsg);
        loadingDialog.show();

        updateViewsForState(WIFI_STATE_NOT_AVAILABLE, "");

        // The default tip is the opened-and-searching text. The showSearching case replaces it
        // below.
        openingWifiTip = getString(R.string.opened_and_searching_wifi);

        if (showSearching) {
            openingWifiTip = getString(R.string.searching_wifi);
        }
    }

    /**
     * Starts discovery, then starts the transfer services only when the network passes the Wi-Fi,
     * hotspot and CMCC check. Otherwise it just redraws so the user sees why.
     */
    public void onOpenWt(View v) {
        DeviceConfig.getInstance().startDiscovery();

        MessageCenter.getInstance();

        boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                NetUtils.isHotspotEnabled(WTApplication.getInstance());
        if (isWifi && !"CMCC".equalsIgnoreCase(NetUtils.getCurrentSsid(getApplicationContext()))) {
            transferHelper.checkAndStart(new DeviceManagerStartListener(this));
            log.info("onOpenWt:network is ok");
        } else {
            updateWifiState();
            log.info("onOpenWt:network is not ok or cmcc");
        }
    }

    /**
     * When Wi-Fi is off, it turns Wi-Fi on in place. Otherwise it tries the Wi-Fi settings screen,
     * then the general settings screen, and shows a toast only if neither exists.
     */
    public void onWifiSetting(View v) {
        if (getWifiState() == WIFI_STATE_DISABLED) {
            openWifi(false);
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_OPEN_WIFI);
        } else {
            Intent it = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            it.addCategory(Intent.CATEGORY_DEFAULT);

            if (!tryStartActivity(it)) {
                it.setAction(Settings.ACTION_SETTINGS);
                if (!tryStartActivity(it)) {
                    DeviceUtils.showToast(R.string.wifi_config_not_found);
                }
            }
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_SWITCH_WIFI);
        }
    }

    /**
     * Opens the inbox screen through an explicit component with a VIEW action.
     */
    public void onOpenInbox(View v) {
        StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_INBOX_BUTTON);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        ComponentName cn = new ComponentName(this, InboxMain.class);
        intent.setComponent(cn);
        startActivity(intent);
    }

    /**
     * A searching toast appears only for a non-empty SSID. The redraw and code 3 are sent whether
     * or not the network check passed.
     */
    public void onSearchDevice(View v) {
        StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_SEARCH_DEVICE);
        boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                NetUtils.isHotspotEnabled(WTApplication.getInstance());
        if (isWifi && !"CMCC".equalsIgnoreCase(NetUtils.getCurrentSsid(getApplicationContext()))) {
            String wifiName = NetUtils.getCurrentSsid(getApplicationContext());
            if (!TextUtils.isEmpty(wifiName)) {
                DeviceUtils.showToast(getString(R.string.searching_device, wifiName));
            }

            transferHelper.checkAndStart(new DeviceManagerStartListener(this));
            log.info("onSearchDevice:searchAfterStart()");
        } else {
            log.info("onSearchDevice:network not ok or cmcc.");
        }

        updateWifiState();
        handler.sendEmptyMessage(3);
    }

    /**
     * Toggles this device's hotspot. Closing asks for the AP to stop and shows a closed tip.
     * Creating checks for a failed AP state, then builds an open configuration with a fresh name
     * and waits behind the dialog for the AP broadcasts.
     */
    public void onConfigAp(View v) {
        if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_CLOSE_HOTSPOT);
            WifiApManager mWifiManager4Ap = new WifiApManager();
            mWifiManager4Ap.setApEnabled(null, false);
            apStopping = true;
            // Falls back to the name saved when this screen created the hotspot.
            String apName = NetUtils.getHotspotSsid(WTApplication.getInstance());
            if (apName == null) {
                apName = WifiConnector.getApName(this);
            }
            String errorInfo = getString(R.string.hotspot_closed, apName);
            configGuideLayout.setVisibility(View.VISIBLE);
            guidToast.setVisibility(View.VISIBLE);
            guidToastText.setText(errorInfo);

            // Stops the search timer, since closing the hotspot ends the current network.
            handler.removeMessages(EVENT_SEARCH);
            searching = false;
        } else {
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_CREATE_HOTSPOT);
            // Remembered so that a failed or closed hotspot can bring Wi-Fi back.
            wifiWasEnabled = WTApplication.getInstance().getWifiManager().isWifiEnabled();
            WifiApManager mWifiManager4Ap = new WifiApManager();
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            int apState = mWifiManager4Ap.getApState();
            // AP state values are offset by 10 from API 11 on; 4 is the failed state
            int apStateFailed = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                apStateFailed = 10;
            }
            // On API 11 and later the failed value is 14, and on older APIs it is 4. In the failed
            // state it shows the failure tip and redraws 3 s later without trying again.
            if (apState == apStateFailed + 4) {
                String errorInfo = getString(R.string.create_hotspot_fail);
                configGuideLayout.setVisibility(View.VISIBLE);
                guidToast.setVisibility(View.VISIBLE);
                guidToastText.setText(errorInfo);
                handler.sendEmptyMessageDelayed(EVENT_WIFI_STATE_CHANGED, 3000);
            } else {
                // The name is the hotspot prefix plus a generated suffix.
                String apName = WifiConnector.getHotspotPrefix() + WifiConnector.generateRandomSuffix();

                // Registered before enabling, so the receiver is in place for the state broadcasts
                // that follow.
                registerApStateReceiver();

                wifiConfiguration.SSID = apName;
                // No key management leaves the hotspot without a password.
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                // Some devices keep the AP settings in a hidden mWifiApProfile field
                try {
                    Field mProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
                    mProfileField.setAccessible(true);
                    Object profile = mProfileField.get(wifiConfiguration);
                    mProfileField.setAccessible(false);
                    if (profile != null) {
                        Field ssidField = profile.getClass().getDeclaredField("SSID");
                        ssidField.setAccessible(true);
                        ssidField.set(profile, wifiConfiguration.SSID);
                        ssidField.setAccessible(false);
                    }
                    if (profile != null) {
                        Field secureTypeField = profile.getClass().getDeclaredField("secureType");
                        secureTypeField.setAccessible(true);
                        secureTypeField.set(profile, "open");
                        secureTypeField.setAccessible(false);
                    }
                } catch (Exception e) {
                    LoggerFactory.getLogger("WifiManager4Ap").warn(Log.getStackTraceString(e));
                }

                // A start that fails at once sends no AP broadcast, so it is reported here.
                if (!mWifiManager4Ap.setApEnabled(wifiConfiguration, true)) {
                    onApFailed();
                    return;
                }
                // The name is saved only after a successful start request. onApFailed clears it
                // again.
                WifiConnector.saveApName(this, apName);

                // Drops any delayed EVENT_WIFI_STATE_CHANGED still pending, such as one from an
                // earlier failure tip.
                handler.removeMessages(EVENT_WIFI_STATE_CHANGED);

                loadingDialog.setMessage(getString(R.string.creating_hotspot, apName));
                loadingDialog.show();
                startingAp = true;
                updateViewsForState(WIFI_STATE_NOT_AVAILABLE, "");

            }
        }
    }

    /**
     * Set when this screen requests the hotspot. onApEnabled acts only when it is set, and
     * onApFailed clears it.
     */
    boolean startingAp = false;
    /**
     * Set when this screen closes the hotspot. onApDisabled clears it and, if wifiWasEnabled is
     * set, reopens Wi-Fi with the searching text.
     */
    boolean apStopping = false;

    boolean apStarted = false;

    void openSettings() {
        StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_SETTING_BUTTON);
        startActivity(new Intent(this, SettingsMain.class));
    }

    /**
     * Ignored while a search runs. Otherwise it resets the tick count, starts the EVENT_SEARCH
     * timer and the background refresh, and redraws with the list forced visible.
     */
    void startSearch(boolean cpSearch) {
        if (searching) {
            log.info("searching");
        } else {
            searchCount = 0;
            DeviceConfig.getInstance();
            searching = true;
            handler.sendEmptyMessage(EVENT_SEARCH);
            refreshDevices(cpSearch);
            updateWifiState();
        }
    }

    void onVersionInfoChecked() {
        handler.sendEmptyMessage(EVENT_GET_VERSION_INFO_SUCCESS);
    }

    /**
     * The start result is passed on as the cpSearch flag of the posted refresh.
     */
    void onDeviceManagerStartFinish(boolean result) {
        postRefreshResult(result);
    }

    /**
     * Joined to a peer's hotspot: starts the services, then searches.
     */
    void onHotspotConnected() {
        transferHelper.checkAndStart(new DeviceManagerStartFinishListener(this));
    }

    void onWifiEnabled() {
        wifiOpening = false;
    }

    void resetBackPressCount() {
        backPressCount = 0;
    }

    /**
     * Called on the search task's thread.
     */
    void onSearchFinished() {
        // Cleared before posting, so refreshDevices accepts a new request as soon as code 1 is
        // queued.
        refreshing = false;
        handler.sendEmptyMessage(1);
    }

    /**
     * Posting runs RefreshResultRunnable on the handler's thread, whichever thread calls this
     * method.
     */
    void postRefreshResult(boolean cpSearch) {
        handler.post(new RefreshResultRunnable(this, cpSearch));
    }

    void searchAfterStart() {
        transferHelper.checkAndStart(new DeviceManagerStartListener(this));
    }

    void refreshWithCpSearch() {
        refreshDevices(true);
    }

    /**
     * Closes the dialog and stops the peer-hotspot scan. Only a hotspot requested here sets
     * apStarted for the one-time tip, redraws and starts the services for hotspot search.
     */
    void onApEnabled() {
        dismissLoading();
        if (hotspotHelper != null) {
            hotspotHelper.stopScan();
        }
        if (startingAp) {
            startingAp = false;
            apStarted = true;
            log.debug("send state change mStartingAp finished");
            handler.sendEmptyMessage(EVENT_WIFI_STATE_CHANGED);
            transferHelper.checkAndStart(new HotspotSearchStartListener(this));
        }
    }

    /**
     * Shows the failure tip, clears the saved name and schedules a redraw 3 s later, which hides
     * the tip again.
     */
    void onApFailed() {
        dismissLoading();
        startingAp = false;
        // Wi-Fi is reopened first: openWifi hides the guide, which would hide the tip below.
        if (wifiWasEnabled) {
            wifiWasEnabled = false;
            openWifi(false);
            log.debug("createApFailed:openWifi");
        }
        String errorInfo = getString(R.string.create_hotspot_fail);
        configGuideLayout.setVisibility(View.VISIBLE);
        guidToast.setVisibility(View.VISIBLE);
        guidToastText.setText(errorInfo);
        WifiConnector.saveApName(this, "");
        handler.sendEmptyMessageDelayed(EVENT_WIFI_STATE_CHANGED, 3000);
    }

    /**
     * Reopens Wi-Fi only when this screen closed the hotspot and Wi-Fi had been on before. It
     * redraws in every case.
     */
    void onApDisabled() {
        if (apStopping) {
            apStopping = false;
            if (wifiWasEnabled) {
                wifiWasEnabled = false;
                openWifi(true);
                log.debug("closeAp:openWifi");
            }
        }
        handler.sendEmptyMessage(EVENT_WIFI_STATE_CHANGED);
        boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                NetUtils.isHotspotEnabled(WTApplication.getInstance());
        // With neither Wi-Fi nor a hotspot left, the UPnP manager is shut down.
        if (!isWifi) {
            log.debug("shut down wifi transfer");
            UpnpManager.getInstance().shutDown();
        }
    }

    /**
     * Starts the transfer services under the same Wi-Fi, hotspot and CMCC check as the other
     * search entry points. Otherwise it only logs.
     */
    public void onNextScan(View v) {
        boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                NetUtils.isHotspotEnabled(WTApplication.getInstance());
        if (isWifi && !"CMCC".equalsIgnoreCase(NetUtils.getCurrentSsid(getApplicationContext()))) {
            transferHelper.checkAndStart(new DeviceManagerStartListener(this));
            log.info("onNextScan:searchAfterStart()");
        } else {
            log.info("onNextScan:network not ok or cmcc.");
        }
    }

    /**
     * Wi-Fi off with no hotspot gives DISABLED. Wi-Fi enabled but not connected, or connected to
     * CMCC, gives NOT_CONNECTED. Otherwise the online count decides: Wi-Fi on, SSID "Home" and 2
     * online devices gives FOUND_DEV (3), while 0 online devices gives NO_DEVICE (2).
     */
    private int getWifiState() {
        int newState = WIFI_STATE_DISABLED;
        boolean isWifiOpenning = WTApplication.getInstance().getWifiManager().isWifiEnabled() ||
                NetUtils.isHotspotEnabled(WTApplication.getInstance());
        if (isWifiOpenning) {
            boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext()) ||
                    NetUtils.isHotspotEnabled(WTApplication.getInstance());
            newState = isWifi ? WIFI_STATE_NOT_CONNECTED : WIFI_STATE_DISABLED;
            if (newState != WIFI_STATE_DISABLED &&
                    !"CMCC".equalsIgnoreCase(NetUtils.getCurrentSsid(getApplicationContext()))) {
                if (deviceAdapter.getOnlineCount() > 0) {
                    newState = WIFI_STATE_FOUND_DEV;
                } else {
                    newState = WIFI_STATE_NO_DEVICE;
                }
            } else {
                newState = WIFI_STATE_NOT_CONNECTED;
            }
        }
        return newState;
    }
}
