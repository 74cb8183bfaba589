/*
 * Lazily built singleton that reads the app's package name, version name and version code from the
 * PackageManager once, at construction, along with a reflected dump of the Build and Build.VERSION
 * fields. The getters then return those cached values. It also offers a static helper that asks
 * the system, through an activity, to install an APK file.
 */
package com.qq.wifi_transfer.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.qq.wifi_transfer.WTApplication;

import java.io.File;
import java.lang.reflect.Field;

import org.slf4j.LoggerFactory;

public final class AppInfoHelper {

    private static String TAG = "QQDiskAppInfoHelper";

    private static AppInfoHelper instance = null;

    private Context context = null;
    private PackageManager packageManager = null;

    private String buildInfo = "";
    private String packageInfoText = "";
    private String packageName = "";
    private String versionName = "";
    private int versionCode = -1;

    /**
     * Build info is collected first, so it is kept even when the package lookup fails.
     */
    private AppInfoHelper(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.buildInfo = collectBuildInfo();
        try {
            String pkgName = this.context.getPackageName();
            PackageInfo packageInfo = this.packageManager.getPackageInfo(pkgName, 0);
            this.packageName = pkgName;
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
            StringBuilder sBuilder = new StringBuilder();
            // Produces text such as pack_name:com.example;ver_name:1.2;ver_code:12, with ';'
            // between pairs and ':' inside each pair.
            sBuilder.append("pack_name").append(':').append(pkgName);
            sBuilder.append(';');
            sBuilder.append("ver_name").append(':').append(packageInfo.versionName);
            sBuilder.append(';');
            sBuilder.append("ver_code").append(':').append(packageInfo.versionCode);
            this.packageInfoText = sBuilder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the name fields stay empty and versionCode stays -1, which is what the
            // getters then return.
            LoggerFactory.getLogger(TAG).error("getPackageInfo err, cause:" + e.getCause());
        }
    }

    /**
     * The first call fixes the context; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized AppInfoHelper getInstance(WTApplication app) {
        if (instance == null) {
            instance = new AppInfoHelper(app);
        }
        return instance;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    /**
     * Reads every public static field by reflection, where get(null) works because the fields are
     * static, and appends name:value; pairs. An exception stops the loop, and the text gathered so
     * far is returned.
     */
    private static String collectBuildInfo() {
        String result = "";
        try {
            // Hardware/OS build
            for (Field field : Build.class.getFields()) {
                result += field.getName() + ':' + field.get(null) + ';';
            }
            // SDK version
            for (Field field : Build.VERSION.class.getFields()) {
                result += field.getName() + ':' + field.get(null) + ';';
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
        }
        return result;
    }

    // install
    public static void installApk(Activity context, String localFilePath) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(localFilePath)),
                "application/vnd.android.package-archive");
        // Request code 11 is what onActivityResult sees when the installer returns.
        context.startActivityForResult(intent, 11);
    }
}
