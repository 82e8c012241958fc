/*
 * Carries out topic subscribe and unsubscribe requests for the push proxy and settles their
 * TaskCompletionSource. sendTopicRequest queues a TopicRequestTask on the serial executor, and the
 * get, handle and fail wrappers delegate to the build, parse and report methods. Every failure
 * goes through reportError, which fails the task and records a BI exit event under push.subscribe
 * with the error's external code; success records code 0. A step that has already failed the task
 * returns null or stops, so that the task is completed only once.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.appconfig.ServicesConfig;
import com.huawei.appconfig.loader.ServicesConfigLoader;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.push.utils.PushBiUtil;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicSubscribeHelper {

    private static final String TAG = "TopicSubscribe";

    /**
     * BaseProxy passes the literals "sub" and "un_sub" as topicSuffix, so these two values must
     * stay equal to those literals.
     */
    private static final String TOPIC_SUB = "sub";

    private static final String TOPIC_UN_SUB = "un_sub";

    /**
     * The ret value that the topic server returns on success.
     */
    private static final int SUB_SUCCESS = 0;

    /**
     * topicSuffix is the selector "sub" or "un_sub", not the topic name. On null the task
     * has already failed, so the caller must stop without completing it again.
     */
    public static String buildTopicUrl(final Context context, final String requestId, final String topicSuffix,
        final TaskCompletionSource<Void> task) {
        // The country code selects the domain below. Without it the request cannot reach the right
        // region, so the task fails with ERROR_STORAGE_LOCATION_EMPTY.
        String country = CommFun.getCountryCode(context, "country_code");
        // 如果不知道国码，则请求下来的域名也是错误的
        if (TextUtils.isEmpty(country)) {
            HMSLog.w(TAG, "app not config data storage region.");
            reportError(context, requestId, ErrorEnum.ERROR_STORAGE_LOCATION_EMPTY, task);
            return null;
        }
        // The base URL comes from BaseUtils, keyed by this proxy package, the TOPIC entry and the
        // country. An empty result fails the task with ERROR_FETCH_DOMAIN_FAILED.
        String domain = BaseUtils.getBaseUrl(context, "com.huawei.hms.push.proxy",
            "TOPIC", null, country);
        if (TextUtils.isEmpty(domain)) {
            reportError(context, requestId, ErrorEnum.ERROR_FETCH_DOMAIN_FAILED, task);
            HMSLog.w(TAG, "get domain from properties failed.");
            return null;
        }
        // Example: topicSuffix "sub" with domain D gives D + "/rest/appdata/v1/topic/subscribe".
        // Any other suffix fails the task with ERROR_TOPIC_SEND and leaves urlOnCloud null, which
        // matches the null returned on the other failure paths.
        String urlOnCloud = null;
        if (TextUtils.equals(topicSuffix, TOPIC_SUB)) {
            urlOnCloud = domain + "/rest/appdata/v1/topic/subscribe";
        } else if (TextUtils.equals(topicSuffix, TOPIC_UN_SUB)) {
            urlOnCloud = domain + "/rest/appdata/v1/topic/unsubscribe";
        } else {
            HMSLog.e(TAG, "neither sub nor un-sub topic.");
            reportError(context, requestId, ErrorEnum.ERROR_TOPIC_SEND, task);
        }
        return urlOnCloud;
    }

    /**
     * Returns null on JSONException. Unlike buildTopicUrl, it does not fail any task in that case,
     * so the caller must handle a null body itself.
     */
    public static String buildRequestBody(final Context context, final String topic, final String token,
        final String tokenSign) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("topic", topic);

            requestBody.put("token", token);

            JSONObject topicScope = new JSONObject();
            // topicScope is attached before it is filled. The JSONObject holds it by reference, so
            // the fields added below still appear in the output.
            requestBody.put("topic_scope", topicScope);

            JSONObject topicSign = new JSONObject();
            topicSign.put("token_sign", tokenSign);
            requestBody.put("topic_sign", topicSign);

            ServicesConfig hmsInfo = ServicesConfigLoader.fromContext(context);
            topicScope.put("project_id", hmsInfo.getString("client/project_id"));
            topicScope.put("app_id", hmsInfo.getString("client/app_id"));
            topicScope.put("pkg_name", hmsInfo.getString("client/package_name"));

            JSONObject segmentationInfo = BaseFunUtils.buildSegmentationInfo(context);
            requestBody.put("topic_segmentation", segmentationInfo);

            // Calls ProxyCenter.getProxy() without a null check. For a BaseProxy subclass,
            // getPlatform supplies hardware, model, os and os_version.
            requestBody.put("topic_platform", ProxyCenter.getProxy().getPlatform());

        } catch (JSONException e) {
            HMSLog.e(TAG, "Build request content catch JSONException.");
            return null;
        }
        return requestBody.toString();
    }

    public static void parseResponse(final Context context, final String requestId, final String resultStr,
        final TaskCompletionSource<Void> task) {
        if (TextUtils.isEmpty(resultStr)) {
            HMSLog.e(TAG, "Https response is empty.");
            reportError(context, requestId, ErrorEnum.ERROR_TOPIC_SEND, task);
            return;
        }
        try {
            JSONObject resultInfo = new JSONObject(resultStr);
            // A ret that is missing or not an integer becomes 256, which toErrorEnum maps to
            // ERROR_PUSH_SERVER, so a malformed body counts as a failure and never as a success.
            int responseCode = resultInfo.optInt("ret", 256);
            HMSLog.i(TAG,
                "Https response body's ret code: " + responseCode + ", error message: " + resultInfo.optString("msg"));
            // Example: the body {"ret":4} fails the task with ERROR_TOPIC_EXCEED, while {"ret":0}
            // completes it with null and reports 0.
            if (responseCode == SUB_SUCCESS) {
                task.setResult(null);
                PushBiUtil.reportExit(context, "push.subscribe", requestId, SUB_SUCCESS);
            } else {
                reportError(context, requestId, toErrorEnum(responseCode), task);
            }
        } catch (JSONException e) {
            HMSLog.e(TAG, "Has JSONException.");
            reportError(context, requestId, ErrorEnum.ERROR_TOPIC_SEND, task);
        } catch (Exception e) {
            HMSLog.e(TAG, "Exception occur.");
            reportError(context, requestId, ErrorEnum.ERROR_TOPIC_SEND, task);
        }
    }

    /**
     * Returns at once. The request runs later on the serial executor, so topic requests start one
     * at a time in the order they were submitted.
     */
    public static void sendTopicRequest(final Context context, final String topicName, final String topicSuffix,
        final String requestId, final TaskCompletionSource<Void> task) {
        SequentialExecutor.submitSequential(new TopicRequestTask(context, requestId, task,
            topicSuffix, topicName));
    }

    /**
     * Maps codes from the topic server. The same numbers mean different errors in
     * BaseFunUtils.toErrorEnum. Example: 7 maps to ERROR_STORAGE_LOCATION_EMPTY, and 5 or 256 map
     * to ERROR_PUSH_SERVER.
     */
    public static ErrorEnum toErrorEnum(int code) {
        ErrorEnum detailError;
        switch (code) {
            case 1:
                detailError = ErrorEnum.ERROR_ARGUMENTS_INVALID;
                break;
            case 2:
                detailError = ErrorEnum.ERROR_TOKEN_DECRYPT;
                break;
            case 3:
                detailError = ErrorEnum.ERROR_TOKENSIGN_VALID;
                break;
            case 4:
                detailError = ErrorEnum.ERROR_TOPIC_EXCEED;
                break;
            case 7:
                detailError = ErrorEnum.ERROR_STORAGE_LOCATION_EMPTY;
                break;
            default:
                detailError = ErrorEnum.ERROR_PUSH_SERVER;
                break;
        }
        return detailError;
    }

    /**
     * Fails the task first, then records the exit event under push.subscribe, a subject that
     * unsubscribe requests also use.
     */
    public static void reportError(final Context context, final String requestId, final ErrorEnum errorCode,
        final TaskCompletionSource<Void> task) {
        task.setException(errorCode.toApiException());
        PushBiUtil.reportExit(context, "push.subscribe", requestId, errorCode.getExternalCode());
    }

    public static void failWithError(final Context context, final String requestId, final ErrorEnum errorEnum,
        final TaskCompletionSource<Void> task) {
        reportError(context, requestId, errorEnum, task);
    }

    public static void handleResponse(final Context context, final String requestId, final String result,
        final TaskCompletionSource<Void> task) {
        parseResponse(context, requestId, result, task);
    }

    public static String getTopicUrl(final Context context, final String requestId, final String topicSuffix,
        final TaskCompletionSource<Void> task) {
        return buildTopicUrl(context, requestId, topicSuffix, task);
    }

    public static String getRequestBody(final Context context, final String topicName, final String topicToken,
        final String topicSign) {
        return buildRequestBody(context, topicName, topicToken, topicSign);
    }
}
