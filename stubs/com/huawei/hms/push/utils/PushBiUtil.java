/*
 * Stand-in for the push SDK's analytics report: logs one line with the values it is given.
 */
package com.huawei.hms.push.utils;

import android.content.Context;

import com.huawei.hms.support.log.HMSLog;

public final class PushBiUtil {
    public static void reportExit(Context context, String subjectId, String requestId, int code) {
        HMSLog.i("PushBiUtil", "reportExit " + subjectId + " " + requestId + " " + code);
    }
}
