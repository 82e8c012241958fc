/*
 * Wraps a Runnable so that any Throwable it raises, errors included, is logged and swallowed. A
 * null task does nothing.
 */
package com.huawei.hms.push.plugin.base;

import com.huawei.hms.support.log.HMSLog;

public class TaskWrapper implements Runnable {

    private static final String TAG = "TaskWrapper";

    public Runnable task;

    public TaskWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task == null) {
            return;
        }
        try {
            task.run();
        } catch (Throwable e) {
            HMSLog.e(TAG, "Exception in task run!");
        }
    }
}
