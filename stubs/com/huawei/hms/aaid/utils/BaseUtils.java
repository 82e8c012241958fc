/*
 * Stand-in for the push SDK core's token store, in SharedPreferences, and its route lookup: the
 * Java system property "<serviceName>.<key>", which points runs at a server on this machine.
 */
package com.huawei.hms.aaid.utils;

import android.content.Context;

public final class BaseUtils {
    private static PushPreferences tokens(Context context) {
        return new PushPreferences(context, "push_client_token");
    }

    private static PushPreferences cache(Context context) {
        return new PushPreferences(context, "push_client_cache");
    }

    public static String getLocalToken(Context context, String appId) {
        return tokens(context).getString(appId);
    }

    public static void saveLocalToken(Context context, String appId, String token) {
        tokens(context).saveString(appId, token);
    }

    public static void delLocalToken(Context context, String appId) {
        tokens(context).removeKey(appId);
    }

    public static String getCacheData(Context context, String key) {
        return cache(context).getString(key);
    }

    public static void saveCacheData(Context context, String key, String value) {
        cache(context).saveString(key, value);
    }

    public static void deleteCacheData(Context context, String key) {
        cache(context).removeKey(key);
    }

    public static void deleteAllTokenCache(Context context) {
        tokens(context).clear();
        cache(context).clear();
    }

    /**
     * Empty when unset; the option and the country do not change the route here.
     */
    public static String getBaseUrl(Context context, String serviceName, String key, String option,
        String country) {
        return System.getProperty(serviceName + "." + key, "");
    }
}
