/*
 * Reads the Android user id of the calling process by reflecting on UserHandle.myUserId. Each
 * reflection failure is logged and leaves the -999 default, so callers always get an int and never
 * an exception from these steps.
 */
package com.huawei.hms.push.plugin.base;

import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class MultiUserUtil {

    private static final String TAG = "MultiUserUtil";

    /**
     * Reads the current user id through reflection; -999 when it cannot be read.
     */
    public static int getUserId() {
        int userId = -999;
        try {
            Class<?> userHandleClass = Class.forName("android.os.UserHandle");
            Method myUserId = userHandleClass.getDeclaredMethod("myUserId");
            // myUserId is static, so the receiver passed to invoke is not used. The returned
            // Integer is unboxed into userId.
            userId = (Integer) myUserId.invoke(userHandleClass);
            HMSLog.d(TAG, "getUserId: " + userId);
        } catch (ClassNotFoundException e) {
            HMSLog.e(TAG, "Class Not Found Exception.");
        } catch (NoSuchMethodException e) {
            HMSLog.e(TAG, "No Such Method Exception.");
        } catch (IllegalAccessException e) {
            HMSLog.e(TAG, "Illegal Access Exception.");
        } catch (IllegalArgumentException e) {
            HMSLog.e(TAG, "Illegal Argument Exception.");
        } catch (InvocationTargetException e) {
            HMSLog.e(TAG, "Invocation Target Exception.");
        }
        return userId;
    }
}
