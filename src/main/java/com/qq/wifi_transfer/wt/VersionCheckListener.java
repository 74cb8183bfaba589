/*
 * Handles the result of an app version check. When the server reports a higher version code than
 * the one last known, it sets a new-version tip flag and stores that code in the default shared
 * preferences. It then tells WifiTransferMain the check is done.
 */
package com.qq.wifi_transfer.wt;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.helper.AppInfoHelper;
import com.qq.wifi_transfer.helper.VersionInfoCallback;
import com.qq.wifi_transfer.wt.entity.VersionUpdateInfo;

import org.slf4j.LoggerFactory;

final class VersionCheckListener implements VersionInfoCallback {
	final WifiTransferMain main;

	VersionCheckListener(WifiTransferMain main) {
		this.main = main;
	}

	@Override
	public void onVersionInfoReceived(VersionUpdateInfo updateInfo) {
		// A null result skips the comparison but still reports the check as done.
		if (updateInfo == null) {
			LoggerFactory.getLogger("WifiTransferMain").warn("onVersionChecked:updateInfo==null.");
			this.main.onVersionInfoChecked();
			return;
		}
		LoggerFactory.getLogger("WifiTransferMain").debug(updateInfo.toString());

		AppInfoHelper appHelper = AppInfoHelper.getInstance(WTApplication
				.getInstance());

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(WTApplication.getContext());
		int pref_version_code = pref.getInt("latest_version_code", 0);
		// Compares against the stored latest code when one exists, and otherwise against the
		// installed one. For example, with installed 100 and server 105, it stores 105; a later
		// report of 105 then compares 105 to 105 and changes nothing.
		final int code = (pref_version_code == 0) ? appHelper.getVersionCode()
				: pref_version_code;
		// This path returns without calling onVersionInfoChecked.
		if (-1 == code) {
			LoggerFactory.getLogger("WifiTransferMain").warn("AppManagementHelper.getVersionCode==-1.");
			return;
		}
		if (code < updateInfo.versionCode) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(WTApplication.getContext())
					.edit();
			editor.putBoolean("show_new_version_tip", true);
			editor.commit();

			final int latestVersionCode = updateInfo.versionCode;
			SharedPreferences pref1 = PreferenceManager
					.getDefaultSharedPreferences(WTApplication.getContext());
			SharedPreferences.Editor editor1 = pref1.edit();
			editor1.putInt("latest_version_code", latestVersionCode);
			editor1.commit();
		}
		this.main.onVersionInfoChecked();
	}
}
