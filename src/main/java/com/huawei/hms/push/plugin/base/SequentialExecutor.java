/*
 * Runs submitted tasks one after another on AsyncTask's shared serial executor. Each task is
 * wrapped in TaskWrapper, a null task is ignored, and a rejected submit is only logged.
 */
package com.huawei.hms.push.plugin.base;

import android.os.AsyncTask;

import com.huawei.hms.support.log.HMSLog;

public abstract class SequentialExecutor {

    private static final String TAG = "AsyncExec";

    public static void submitSequential(final Runnable task) {
        if (task == null) {
            return;
        }
        try {
            AsyncTask.SERIAL_EXECUTOR.execute(new TaskWrapper(task));
        } catch (Exception e) {
            HMSLog.e(TAG, "submit seq task failed!");
        }
    }
}
