/*
 * Shows the installed or newest version on the About screen and lets the user run an online update
 * check or open the help page. The newest known version code is kept in default shared preferences
 * under "latest_version_code", and refreshVersionInfo compares it with the installed code to
 * choose the tip text. A check started from the button goes through VersionUpdateHelper, which
 * reports back through onVersionInfoReceived. That method stores the code, sets hasUpdateInfo and
 * posts an AboutRefreshRunnable on the handler. Dialog button clicks go to the current helper once
 * one exists, and title index 1 closes the screen.
 */
package com.qq.wifi_transfer.wt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.helper.AppInfoHelper;
import com.qq.wifi_transfer.helper.VersionInfoCallback;
import com.qq.wifi_transfer.helper.VersionUpdateHelper;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.IndexCallback;
import com.qq.wifi_transfer.widget.ToastBuilder;
import com.qq.wifi_transfer.wt.entity.VersionUpdateInfo;

/**
 * About Activity
 *
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener, VersionInfoCallback,
        IndexCallback {

    /** Top title bar */
    private CustomTitleView titleBar;

    /** Version check button */
    private View versionCheckButton;

    private TextView newVersionTip;

    private TextView versionName;

    private VersionUpdateHelper updateChecker;

    /**
     * Obtained from the base class when the activity object is constructed, before onCreate runs;
     * onVersionInfoReceived posts through it.
     */
    private Handler handler = getHandler();

    /**
     * Set once a non-null update result arrives. While the installed code is not behind, it
     * switches the text from the version name to the up-to-date message.
     */
    private boolean hasUpdateInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleBar.setRightButtonVisible(false);
        titleBar.setTitle(R.string.about_wy_fire);
        titleBar.setOnTitleClickListener(this);

        versionCheckButton = findViewById(R.id.version_check_btn);
        versionCheckButton.setOnClickListener(this);

        findViewById(R.id.go_help_btn).setOnClickListener(this);

        newVersionTip = (TextView) findViewById(R.id.new_version_tip);
        versionName = (TextView) findViewById(R.id.version_name);

        refreshVersionInfo();

        // Clears the show_new_version_tip flag once this screen has been opened; commit() writes
        // it synchronously.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WTApplication.getContext());
        SharedPreferences.Editor myEditor = sp.edit();
        myEditor.putBoolean("show_new_version_tip", false);
        myEditor.commit();
    }

    /**
     * Picks one of three states. A stored code above the installed one shows the new-version tip.
     * Otherwise, after a check result, it shows the up-to-date tip, and before any result the
     * current version as name(code), e.g. "1.2(12)". The stored default is 0, so with no stored
     * value the first branch cannot trigger for a positive installed code.
     */
    final void refreshVersionInfo() {
        AppInfoHelper ai = AppInfoHelper.getInstance(WTApplication.getInstance());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WTApplication.getContext());
        int latestVerCode = sp.getInt("latest_version_code", 0);
        int versionCode = ai.getVersionCode();
        if (latestVerCode > versionCode) {
            newVersionTip.setText(R.string.find_new_version);
            versionName.setText("");
        } else {
            if (hasUpdateInfo) {
                newVersionTip.setText(R.string.app_is_latest);
                versionName.setText("");
            } else {
                newVersionTip.setText(R.string.current_version);
                String verName = ai.getVersionName();
                versionName.setText(verName + "(" + versionCode + ")");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.version_check_btn:
            // Connectivity is checked first, so no helper is created while offline and the toast
            // is the only feedback.
            if (!NetworkUtils.isNetworkConnected(WTApplication.getContext())) {
                new ToastBuilder(this).setTextRes(R.string.network_not_available).showOnUiThread();
                return;
            }
            // Each click creates a new helper that replaces the previous one; onButtonClick
            // forwards to whichever helper is current.
            updateChecker = new VersionUpdateHelper(this, true);
            updateChecker.checkUpdate(this, true);
            break;
        case R.id.go_help_btn:
            startActivity(new Intent(this, HelpActivity.class));
        }
    }

    @Override
    public final void onVersionInfoReceived(VersionUpdateInfo updateInfo) {
        // A null result changes nothing and leaves hasUpdateInfo and the stored code as they were.
        if (null == updateInfo)
            return;
        hasUpdateInfo = true;
        int versionCode = updateInfo.versionCode;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WTApplication.getContext());
        SharedPreferences.Editor myEditor = sp.edit();
        myEditor.putInt("latest_version_code", versionCode);
        myEditor.commit();
        handler.post(new AboutRefreshRunnable(this));
    }

    @Override
    public final boolean onButtonClick(int buttonId, Bundle extraData) {
        // Until the first update check creates a helper, button clicks go to the base class.
        if (updateChecker != null) {
            return updateChecker.onButtonClick(buttonId, extraData);
        }
        return super.onButtonClick(buttonId, extraData);
    }

    @Override
    public final void onIndexSelected(int index) {
        switch (index) {
        case 1:
            finish();
            break;
        default:
            break;
        }
    }
}
