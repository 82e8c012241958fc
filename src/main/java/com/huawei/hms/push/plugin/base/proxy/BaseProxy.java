/*
 * Common PushProxy behaviour for vendor push plugins. Subclasses supply doGetToken, doDeleteToken
 * and getHardware, and this class handles network checks, status records in PushProxyPreferences,
 * local token cleanup and topic requests. The token methods throw ApiException synchronously.
 * subscribe and unsubscribe return a Task that TopicSubscribeHelper settles later, or that fails
 * at once when there is no network. turnOn and turnOff do nothing and return tasks that are
 * already complete.
 */
package com.huawei.hms.push.plugin.base.proxy;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.PushProxy;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.plugin.base.PushProxyPreferences;
import com.huawei.hms.push.plugin.base.TopicSubscribeHelper;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.push.plugin.base.utils.ProxyUtil;
import com.huawei.hms.push.utils.PluginUtil;
import com.huawei.hms.push.utils.PushBiUtil;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProxy implements PushProxy {

    private static final String TAG = "BaseProxy";

    @Override
    public void getToken(Context context, String appId, String senderId) throws ApiException {
        // Network type 0 is treated as no connection. The check runs before any state is written.
        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e(TAG, "no network, get token failed");
            throw ErrorEnum.ERROR_NO_NETWORK.toApiException();
        }
        HmsInstanceId.getInstance(context).getId();
        PluginUtil.onAppOpened(context, null, null);
        // the package name is the key when no appId is given
        String key = TextUtils.isEmpty(appId) ? context.getPackageName() : appId;
        // Status 0 is stored for the key before the vendor call, so the key is listed by
        // getZeroStatusKeys.
        PushProxyPreferences.getInstance(context).putStatus(key, 0);
        doGetToken(context);
    }

    @Override
    public void deleteToken(Context context, String appId, String senderId) throws ApiException {
        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e(TAG, "no network, delete token failed");
            throw ErrorEnum.ERROR_NO_NETWORK.toApiException();
        }

        // an empty appId deletes all tokens
        if (TextUtils.isEmpty(appId)) {
            deleteAllToken(context);
        } else {
            PushProxyPreferences proxyPreferences = PushProxyPreferences.getInstance(context);
            // Only keys that getToken recorded can be deleted. An unknown app id throws
            // ERROR_NO_TOKEN before any cancel call is made.
            if (!proxyPreferences.containsKey(appId)) {
                throw ErrorEnum.ERROR_NO_TOKEN.toApiException();
            }
            // The finally block runs the local cleanup even when the cancel call throws. The
            // stored status, the cached token and the token_sign entry are removed in either case,
            // and the exception still propagates.
            try {
                ProxyUtil.asyncCallTokenCancel(context, appId);
            } finally {
                PushProxyPreferences.getInstance(context).removeKey(appId);

                // 删除app本地缓存的token
                BaseUtils.delLocalToken(context, appId);
                // 清除app关联的加密因子
                BaseUtils.deleteCacheData(context, "token_sign|" + appId);
            }
        }
    }

    @Override
    public void deleteAllToken(Context context) throws ApiException {
        PushProxyPreferences proxyPreferences = PushProxyPreferences.getInstance(context);
        // An empty store returns early without needing a network. hasNoData also counts token_3rd,
        // so a store with only a token hash goes on to the deletion below.
        if (proxyPreferences.hasNoData()) {
            HMSLog.i(TAG, "No third token, return.");
            return;
        }

        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e(TAG, "no network, delete all token failed");
            throw ErrorEnum.ERROR_NO_NETWORK.toApiException();
        }

        // Errors from the vendor deletion are logged and swallowed, so the cancel call and the
        // local cleanup below still run.
        try {
            doDeleteToken(context);
        } catch (ApiException e) {
            HMSLog.e(TAG, "Delete third token has an exception, msg: " + e.getMessage());
        }

        // 删除Push端存储的所有token
        try {
            // A null app id cancels every token. As in deleteToken, the finally block clears all
            // token caches and every preference entry, the token hash included, even when the
            // cancel call throws.
            ProxyUtil.asyncCallTokenCancel(context, null);
        } finally {
            BaseUtils.deleteAllTokenCache(context);
            // 删除所有的在透传代理中已注册的包名
            PushProxyPreferences.getInstance(context).clear();
        }
    }

    /**
     * Returns a task that is already completed with a null result, used for operations that have
     * nothing to do.
     */
    public final Task<Void> completedTask() {
        // nothing to do
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<Void>();
        taskCompletionSource.setResult(null);
        return taskCompletionSource.getTask();
    }

    @Override
    public Task<Void> turnOn(Context context, String appId) {
        return completedTask();
    }

    @Override
    public Task<Void> turnOff(Context context, String appId) {
        return completedTask();
    }

    @Override
    public Task<Void> subscribe(Context context, String topic,
        String requestId) {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<Void>();
        // 首先判断网络状态是否可用
        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e(TAG, "no network, topic subscribe failed");
            reportFailure(context, "push.subscribe", requestId, ErrorEnum.ERROR_NO_NETWORK,
                taskCompletionSource);
            return taskCompletionSource.getTask();
        }

        // Later failures, such as a missing country code or a bad response, reach the caller
        // through the returned task, not as exceptions.
        TopicSubscribeHelper.sendTopicRequest(context, topic, "sub",
            requestId, taskCompletionSource);

        return taskCompletionSource.getTask();
    }

    @Override
    public Task<Void> unsubscribe(Context context, String topic,
        String requestId) {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<Void>();
        // 首先判断网络状态是否可用
        if (NetWorkUtil.getNetworkType(context) == 0) {
            // The no-network failure here uses the push.subscribe subject and the same log text as
            // subscribe.
            HMSLog.e(TAG, "no network, topic subscribe failed");
            reportFailure(context, "push.subscribe", requestId, ErrorEnum.ERROR_NO_NETWORK,
                taskCompletionSource);
            return taskCompletionSource.getTask();
        }

        TopicSubscribeHelper.sendTopicRequest(context, topic, "un_sub",
            requestId, taskCompletionSource);

        return taskCompletionSource.getTask();
    }

    @Override
    public JSONObject getPlatform() {
        // Returns null if building the JSON fails. TopicSubscribeHelper sends this object as
        // topic_platform.
        JSONObject platformInfo = new JSONObject();
        try {
            platformInfo.put("hardware", getHardware());
            platformInfo.put("model", Build.MODEL);
            platformInfo.put("os", "android");
            // The SDK level is sent as a string, so 33 becomes "33".
            platformInfo.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        } catch (JSONException e) {
            HMSLog.e(TAG, "Json Exception occurred.");
            return null;
        }

        return platformInfo;
    }

    public abstract void doGetToken(Context context) throws ApiException;

    public abstract void doDeleteToken(Context context) throws ApiException;

    public abstract String getHardware();

    /**
     * Fails the task before it sends the BI exit event that carries the error's external code.
     */
    public final void reportFailure(final Context context, final String subjectId, final String requestId,
        final ErrorEnum errorEnum, final TaskCompletionSource<Void> task) {
        task.setException(errorEnum.toApiException());
        PushBiUtil.reportExit(context, subjectId, requestId, errorEnum.getExternalCode());
    }

    /**
     * 判断是否需要后台注册PUSH
     *
     * @param context
     * @return boolean
     */
    public static boolean isProxyInitEnabled(Context context) {
        // Reads a boolean manifest metadata flag through CommFun; the value used when the flag is
        // absent is decided there.
        return CommFun.getBoolMeta(context, "push_kit_proxy_init_enabled");
    }
}
