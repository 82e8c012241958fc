/*
 * Stand-in for the app config library's loader: reads the app's assets/services_config.json.
 */
package com.huawei.appconfig.loader;

import android.content.Context;

import com.huawei.appconfig.ServicesConfig;
import com.huawei.hms.support.log.HMSLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ServicesConfigLoader {
    /**
     * An empty config when the file is missing or unreadable.
     */
    public static ServicesConfig fromContext(Context context) {
        try (InputStream in = context.getAssets().open("services_config.json")) {
            return new ServicesConfig(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            HMSLog.e("ServicesConfigLoader", "read services_config.json failed: " + e.getMessage());
            return new ServicesConfig(new JSONObject());
        }
    }
}
