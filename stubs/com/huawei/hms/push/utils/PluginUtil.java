/*
 * Stand-in for the push SDK's vendor report: logs one line with the values it is given.
 */
package com.huawei.hms.push.utils;

import android.content.Context;

import com.huawei.hms.support.log.HMSLog;

public final class PluginUtil {
    public static void onAppOpened(Context context, String msgId, String data) {
        HMSLog.i("PluginUtil", "onAppOpened " + msgId + " " + data);
    }

    public static void onNotificationClicked(Context context, String msgId, String data) {
        HMSLog.i("PluginUtil", "onNotificationClicked " + msgId + " " + data);
    }
}
