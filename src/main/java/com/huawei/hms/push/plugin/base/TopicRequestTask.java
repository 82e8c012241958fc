/*
 * Runs one subscribe or unsubscribe request and settles the given TaskCompletionSource from its
 * result. run asks TopicSubscribeHelper for the URL, reads the local token and sign stored under
 * the configured app id, builds the JSON body and posts it, then hands the reply to parseResponse.
 * Each failing step reports an error and returns, so later steps never work on a null URL or body.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;

import com.huawei.appconfig.loader.ServicesConfigLoader;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.push.plugin.base.utils.ProxyUtil;
import com.huawei.hms.support.log.HMSLog;

import java.io.IOException;

/**
 * Sends one topic request for the app's token and completes the task from the push server's reply.
 */
public class TopicRequestTask implements Runnable {

    private static final String TAG = "TopicRequestTask";

    private final Context context;

    private final String requestId;

    private final TaskCompletionSource<Void> task;

    /**
     * Chooses the path: buildTopicUrl accepts "sub" and "un_sub" and fails the task for any other
     * suffix.
     */
    private final String topicSuffix;

    private final String topicName;

    public TopicRequestTask(Context context, String requestId, TaskCompletionSource<Void> task,
        String topicSuffix, String topicName) {
        this.context = context;
        this.requestId = requestId;
        this.task = task;
        this.topicSuffix = topicSuffix;
        this.topicName = topicName;
    }

    @Override
    public void run() {
        String url = TopicSubscribeHelper.buildTopicUrl(context, requestId, topicSuffix, task);
        // A null URL means buildTopicUrl has already failed the task, so no second error is
        // reported here.
        if (url == null) {
            return;
        }
        String appId = ServicesConfigLoader.fromContext(context).getString("client/app_id");
        // These are the keys doGetToken fills; before any getToken they read as empty strings.
        String token = BaseUtils.getLocalToken(context, appId);
        String tokenSign = BaseUtils.getCacheData(context, "token_sign|" + appId);
        String body = TopicSubscribeHelper.buildRequestBody(context, topicName, token, tokenSign);
        if (body == null) {
            TopicSubscribeHelper.reportError(context, requestId, ErrorEnum.ERROR_TOPIC_SEND, task);
            return;
        }
        try {
            TopicSubscribeHelper.parseResponse(context, requestId, ProxyUtil.postJson(url, body), task);
        } catch (IOException e) {
            HMSLog.e(TAG, "Send topic request failed: " + e.getMessage());
            TopicSubscribeHelper.reportError(context, requestId, ErrorEnum.ERROR_TOPIC_SEND, task);
        }
    }
}
