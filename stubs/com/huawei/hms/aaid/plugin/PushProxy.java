/*
 * Stand-in for the push SDK core's proxy interface, which vendor proxies implement.
 */
package com.huawei.hms.aaid.plugin;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

import org.json.JSONObject;

public interface PushProxy {
    void getToken(Context context, String appId, String senderId) throws ApiException;

    void deleteToken(Context context, String appId, String senderId) throws ApiException;

    void deleteAllToken(Context context) throws ApiException;

    Task<Void> turnOn(Context context, String appId);

    Task<Void> turnOff(Context context, String appId);

    Task<Void> subscribe(Context context, String topic, String requestId);

    Task<Void> unsubscribe(Context context, String topic, String requestId);

    JSONObject getPlatform();

    String getProxyType();
}
