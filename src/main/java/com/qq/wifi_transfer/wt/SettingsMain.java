/*
 * Settings screen for the mute flag, the nickname, the list of auto-receive devices and sharing
 * the app by QR code or SMS. refreshState runs on every resume and new intent and reloads the mute
 * flag, the nickname, the device adapter and the new-version badge. refreshDeviceList rebuilds the
 * visible device rows from the adapter, which has this activity's observer registered. Removing a
 * device takes two steps. onRemoveDevice shows a confirm dialog tagged "remove_device", with the
 * udn in its extras and positive id 10. onButtonClick handles id 10 by removing that udn from the
 * adapter and dismissing the dialog.
 */
package com.qq.wifi_transfer.wt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.widget.AlertDialogBuilder;
import com.qq.wifi_transfer.widget.AlertDialogFragment;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.wt.adapter.DeviceRemoveListener;
import com.qq.wifi_transfer.wt.adapter.HistoryDeviceAdapter;
import com.qq.wifi_transfer.wt.device.DeviceConfig;
import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.SoundManager;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMain extends BaseFragmentActivity implements View.OnClickListener,
        DeviceRemoveListener {
    private View muteView;
    private CheckBox muteCheckBox;
    private View nickNameView;
    private TextView nickNameText;
    /**
     * These views and the adapter are package-private, unlike the other fields.
     */
    View autoReceiveListLayout;
    LinearLayout autoReceiveListParent;
    LinearLayout autoReceiveListChild;
    private ImageView autoReceiveListArrow;
    private View qrCodeButton;
    private View msgButton;

    /**
     * Tracks whether the device list is shown; each click on autoReceiveListLayout flips it and
     * runs the matching animation.
     */
    private boolean listExpanded = false;

    private CustomTitleView titleView;

    HistoryDeviceAdapter deviceListAdapter;

    /**
     * Created with this activity as soon as the activity is built, and registered on the adapter
     * in onCreate.
     */
    private DataSetObserver adapterObserver = new SettingsDataObserver(this);

    // 根据适配器内容重建自动接收设备列表
    static void refreshDeviceList(SettingsMain main) {
        // Old rows are cleared first so that repeated calls replace the list instead of adding to
        // it.
        main.autoReceiveListChild.removeAllViews();
        int count = main.deviceListAdapter.getCount();
        // An empty adapter gets one placeholder row instead of no rows.
        if (count == 0) {
            // Inflated with attachToRoot false so the parent's layout params apply and addView
            // adds the row exactly once.
            View emptyView = main.getLayoutInflater().inflate(R.layout.auto_receive_device_item_empty,
                    main.autoReceiveListChild, false);
            main.autoReceiveListChild.addView(emptyView, 0);
        } else {
            for (int i = 0; i < count; i++) {
                // A null convertView makes the adapter build a fresh view for each row, since
                // every row stays in the LinearLayout and none are recycled.
                View itemView = main.deviceListAdapter.getView(i, null, main.autoReceiveListChild);
                main.autoReceiveListChild.addView(itemView, i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wt_settings_main);

        muteView = findViewById(R.id.wt_pref_mute);
        muteCheckBox = (CheckBox) findViewById(R.id.wt_pref_mute_checkbox);
        nickNameView = findViewById(R.id.pref_nick_name);
        nickNameText = (TextView) findViewById(R.id.pref_nick_name_text);

        autoReceiveListLayout = findViewById(R.id.auto_receive_device_list_layout);
        autoReceiveListParent = (LinearLayout) findViewById(R.id.auto_receive_device_list_parent);
        autoReceiveListChild = (LinearLayout) findViewById(R.id.auto_receive_device_list_child);
        autoReceiveListArrow = (ImageView) findViewById(R.id.auto_receive_device_list_arrow);
        qrCodeButton = findViewById(R.id.setup_qr_code_btn);
        msgButton = findViewById(R.id.setup_msg_btn);

        muteView.setOnClickListener(this);
        muteCheckBox.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        autoReceiveListLayout.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);

        titleView = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleView.setRightButtonText(R.string.about);
        titleView.setTitle(R.string.setting);
        titleView.setOnTitleClickListener(new SettingsTitleListener(this));

        deviceListAdapter = new HistoryDeviceAdapter(this);
        // The observer is registered before the first refreshState call in onResume.
        deviceListAdapter.registerDataSetObserver(adapterObserver);
        deviceListAdapter.setRemoveListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen so that changes made elsewhere, such as a new
        // nickname, show up here.
        refreshState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshState();
    }

    /**
     * 状态刷新
     */
    private void refreshState() {
        // The checkbox means "sound on", so it shows the inverse of isMute.
        muteCheckBox.setChecked(!DeviceConfig.getInstance().isMute());

        String nickName = DeviceConfig.getInstance().getNickName();
        nickNameText.setText(nickName);

        // 刷新设备列表
        deviceListAdapter.refresh();

        // 新版本提示
        boolean hasNewVersion = PreferenceManager.getDefaultSharedPreferences(
                WTApplication.getContext()).getBoolean("show_new_version_tip", false);
        // The preference defaults to false, so the badge stays hidden until something writes true.
        titleView.setNewNoticeVisible(hasNewVersion);
    }

    @Override
    public void onClick(View v) {
        // The row and the checkbox share this branch; the checkbox's own toggle is overwritten
        // below from the config value.
        if (v == muteView || v == muteCheckBox) {
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_MUTE_CHECK_BOX);

            DeviceConfig config = DeviceConfig.getInstance();
            // If any of the three singletons is missing the method returns before flipping the
            // flag, so the mute state is left unchanged.
            if (config == null) {
                LoggerFactory.getLogger("SettingsMain").warn("DeviceConfig is null.");
                return;
            }

            UpnpManager manager = UpnpManager.getInstance();
            if (manager == null) {
                LoggerFactory.getLogger("SettingsMain").warn("DeviceManager is null.");
                return;
            }

            SoundManager sound = manager.getSoundManager();
            if (sound == null) {
                LoggerFactory.getLogger("SettingsMain").warn("SoundManager is null.");
                return;
            }

            // 取反
            config.setMute(!config.isMute());
            // The checkbox is set from the new flag, inverted as in refreshState.
            muteCheckBox.setChecked(!config.isMute());

            // 启停声音管理
            if (config.isMute()) {
                // Muting releases the sounds and the sound manager. Unmuting reloads sound ids 1
                // and 2 into the SoundManager fetched before the toggle.
                sound.release();
                manager.releaseSoundManager();
            } else {
                sound.loadSound(1, R.raw.translate_complete);
                sound.loadSound(2, R.raw.request_coming);
            }

        } else if (v == nickNameView) {
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_NICK_ON_SETTING);

            // 昵称设置界面
            Intent intent = new Intent(this, NickNameSetActivity.class);
            startActivity(intent);

        } else if (v == autoReceiveListLayout) {
            // 点击自动接收列表项切换
            if (listExpanded) {
                listExpanded = false;
                autoReceiveListArrow.setImageResource(R.drawable.setup_cell_arrow_down);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
                animation.setDuration(200);
                animation.setAnimationListener(new SettingsAnimationListener(this));
                autoReceiveListChild.startAnimation(animation);
            } else {
                listExpanded = true;
                autoReceiveListArrow.setImageResource(R.drawable.setup_cell_arrow_up);
                // The parent must be visible before the child's slide-in starts, or the animation
                // would not be seen.
                autoReceiveListParent.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                animation.setDuration(200);
                autoReceiveListChild.startAnimation(animation);
                // Expanding switches the header to the "up" background; the collapse branch does
                // not set it back here.
                autoReceiveListLayout.setBackgroundResource(R.drawable.setup_cell_bg_up_selector);
            }

        } else if (v == qrCodeButton) {
            // 二维码分享界面
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_SHARE_WYFIRE);
            Intent intent = new Intent(this, QRCodeActivity.class);
            startActivity(intent);

        } else if (v == msgButton) {
            // 发短信分享
            StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_SHARE_WYFIRE);

            // "smsto:" with no number opens the SMS composer with no recipient, and "sms_body"
            // fills in the share text.
            Uri uri = Uri.parse("smsto:");
            Intent msgIntent = new Intent(Intent.ACTION_SENDTO, uri);
            msgIntent.putExtra("sms_body", getString(R.string.setting_share_content));
            try {
                startActivity(msgIntent);
            } catch (ActivityNotFoundException e) {
                Logger logger = LoggerFactory.getLogger("SettingsMain");
                logger.warn("can't find message app.");
                logger.warn(Log.getStackTraceString(e));
                DeviceUtils.showToast(R.string.message_not_installed);
            }
        }
    }

    @Override
    public final void onRemoveDevice(String udn) {
        StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_REMOVE_HISTORY_DEVICE);

        Bundle extras = new Bundle();
        // The udn travels in the dialog's extras so that onButtonClick gets it back when the user
        // confirms.
        extras.putString("udn", udn);

        // 显示提示对话框
        AlertDialogBuilder builder = new AlertDialogBuilder();
        // Only the positive id 10 is handled in onButtonClick; the negative id 11 falls through to
        // the base class.
        builder.setTitle(getString(R.string.history_device_remove_title))
                .setMessage(getString(R.string.history_device_remove_msg)).setPositiveId(10)
                .setNegativeId(11).setExtras(extras);

        // The tag "remove_device" is what onButtonClick uses to find this dialog again and dismiss
        // it.
        AlertDialogFragment.newInstance(builder).show(
                getSupportFragmentManager(), "remove_device");
    }

    @Override
    public final boolean onButtonClick(int eventId, Bundle extras) {
        switch (eventId) {
            case 10:
                String udn = extras.getString("udn");
                deviceListAdapter.removeDevice(udn);

                // instanceof is false for null, so if no fragment has the tag the dismiss step is
                // skipped.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("remove_device");
                if (fragment instanceof DialogFragment) {
                    DialogFragment dialog = (DialogFragment) fragment;
                    dialog.dismiss();
                }
                return true;
        }

        // All ids other than 10, including 11, are handled by the base class.
        return super.onButtonClick(eventId, extras);
    }
}
