/*
 * Stand-in for the push SDK's system helper: the default Locale's country and system properties.
 */
package com.huawei.hms.android;

import android.os.SystemProperties;

import java.util.Locale;

public final class SystemUtils {
    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getSystemProperties(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
