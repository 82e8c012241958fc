/*
 * Static lookups shared by the proxy code: a config string, a boolean from the app's manifest
 * meta-data, and the version names of two installed packages. Each one falls back to an empty
 * string or false instead of throwing.
 */
package com.huawei.hms.push.plugin.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.appconfig.loader.ServicesConfigLoader;
import com.huawei.hms.support.log.HMSLog;

public abstract class CommFun {
    private static final String TAG = "CommFun";

    /**
     * The app's data storage country from the services config; empty when absent.
     */
    public static String getCountryCode(Context context, String key) {
        // A missing path gives "", which callers such as ProxyUtil check with TextUtils.isEmpty.
        return ServicesConfigLoader.fromContext(context).getString(key);
    }

    /**
     * The application's manifest meta-data boolean; false when absent or unreadable.
     */
    public static boolean getBoolMeta(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives false; ProxyTest fills this Bundle to turn the proxy init flag
            // on.
            return info.metaData != null && info.metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            HMSLog.e(TAG, "Get meta data failed.");
            return false;
        }
    }

    public static String getHmsVersionName(Context context) {
        return getVersionName(context, "com.huawei.hwid");
    }

    public static String getNcVersionName(Context context) {
        return getVersionName(context, "com.android.systemui");
    }

    private static String getVersionName(Context context, String packageName) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionName can be null, and "" keeps callers free of null; BaseFunUtilsTest expects
            // "" for a package that is not installed.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HMSLog.i(TAG, packageName + " not installed.");
            return "";
        }
    }
}
