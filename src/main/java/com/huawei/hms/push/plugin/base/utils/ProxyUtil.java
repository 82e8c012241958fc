/*
 * Network helpers for the proxy: a JSON POST over HttpURLConnection and a token cancel call.
 * asyncCallTokenCancel collects the tokens on the caller's thread, then queues the POST on
 * SequentialExecutor after earlier topic requests. Callers may clear local state as soon as it
 * returns. The cancel URL comes from the configured country code and the TOKEN route.
 */
package com.huawei.hms.push.plugin.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.push.plugin.base.PushProxyPreferences;
import com.huawei.hms.push.plugin.base.SequentialExecutor;
import com.huawei.hms.support.log.HMSLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProxyUtil {
    private static final String TAG = "ProxyUtil";

    /**
     * Applied to both connect and read, so a queued request holds the serial queue for about ten
     * seconds at most in each phase.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Tells the token server to cancel the app's token, or every token for a null appId. The tokens
     * are read now: the callers clear them locally on return. Failures are only logged.
     */
    public static void asyncCallTokenCancel(final Context context, String appId) {
        // A null appId takes every app id with a status entry; any other value, empty included, is
        // used as it is.
        Collection<String> appIds = appId == null
            ? PushProxyPreferences.getInstance(context).getProxyInfoEntries().keySet()
            : Collections.singleton(appId);
        final JSONArray tokens = new JSONArray();
        for (String id : appIds) {
            String token = BaseUtils.getLocalToken(context, id);
            // Apps without a stored token are skipped, so one missing token does not stop the
            // others from being cancelled.
            if (!TextUtils.isEmpty(token)) {
                tokens.put(token);
            }
        }
        // When no app has a token nothing is queued, so an empty list never reaches the server.
        if (tokens.length() == 0) {
            HMSLog.i(TAG, "No token to cancel.");
            return;
        }
        SequentialExecutor.submitSequential(new Runnable() {
            @Override
            public void run() {
                // Read on the worker; an empty country or domain drops the cancel with only a
                // warning, and the caller's local clear still happens.
                String country = CommFun.getCountryCode(context, "country_code");
                if (TextUtils.isEmpty(country)) {
                    HMSLog.w(TAG, "app not config data storage region.");
                    return;
                }
                String domain = BaseUtils.getBaseUrl(context, "com.huawei.hms.push.proxy", "TOKEN", null, country);
                if (TextUtils.isEmpty(domain)) {
                    HMSLog.w(TAG, "get domain from properties failed.");
                    return;
                }
                try {
                    // The body is {"tokens":[...]}, and the reply is only logged.
                    HMSLog.i(TAG, "Token cancel response: " + postJson(domain + "/rest/appdata/v1/token/cancel",
                        new JSONObject().put("tokens", tokens).toString()));
                } catch (IOException | JSONException e) {
                    HMSLog.e(TAG, "Token cancel failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * POSTs a JSON body and returns the reply's body.
     */
    public static String postJson(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The stream is closed before reading so the whole body is sent; getInputStream throws
            // IOException on an error status, which callers treat as a failed send.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, throwing ones included, so the connection is released.
            connection.disconnect();
        }
    }
}
