/*
 * Static helpers for the push plugin. They build a JSON object that describes the device and the
 * environment, which TopicSubscribeHelper sends as a request's topic_segmentation field. They map
 * numeric server result codes to ErrorEnum values, and they log the app's configured identifiers
 * together with the current user id from MultiUserUtil. The class keeps no state, and every method
 * is static.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;

import com.huawei.appconfig.ServicesConfig;
import com.huawei.appconfig.loader.ServicesConfigLoader;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.android.SystemUtils;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.support.log.HMSLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFunUtils {
    private static final String TAG = "BaseFun";

    /**
     * Returns null rather than a partly filled object when any put throws.
     * TopicSubscribeHelper.buildRequestBody puts this result as it is, so a null here reaches its
     * topic_segmentation entry. agent_version is always written as an empty string.
     */
    public static JSONObject buildSegmentationInfo(Context context) {
        JSONObject segmentationInfo = new JSONObject();
        try {
            segmentationInfo.put("hms_version", CommFun.getHmsVersionName(context));
            segmentationInfo.put("lang", Locale.getDefault().getLanguage());
            segmentationInfo.put("region", SystemUtils.getLocalCountry());
            // Uses an empty string as the default when the system property is not set.
            segmentationInfo.put("phone_type", SystemUtils
                .getSystemProperties("ro.logsystem.usertype", ""));
            segmentationInfo.put("agent_version", "");
            segmentationInfo.put("nc_version", CommFun.getNcVersionName(context));
        } catch (JSONException e) {
            HMSLog.e(TAG, "Build segmentation exception.");
            return null;
        }
        return segmentationInfo;
    }

    /**
     * Codes not listed here, for example 2 or 7, fall to ERROR_PUSH_SERVER.
     * TopicSubscribeHelper.toErrorEnum maps the same numbers to different errors, so use the
     * mapping that belongs to the server that sent the code.
     */
    public static ErrorEnum toErrorEnum(int code) {
        ErrorEnum detailError;
        switch (code) {
            case 1:
                detailError = ErrorEnum.ERROR_NO_RIGHT;
                break;
            case 3:
                detailError = ErrorEnum.ERROR_TOKEN_DECRYPT;
                break;
            case 6:
                detailError = ErrorEnum.ERROR_NOT_ALLOW_CROSS_APPLY;
                break;
            case 8:
                detailError = ErrorEnum.ERROR_INVALID_PARAMETERS;
                break;
            case 9:
                detailError = ErrorEnum.ERROR_MULTISENDER_NO_RIGHT;
                break;
            default:
                detailError = ErrorEnum.ERROR_PUSH_SERVER;
                break;
        }
        return detailError;
    }

    /**
     * 上报提示日志
     *
     * @param context
     * @param subjectId
     */
    public static void logBaseInfo(final Context context, String subjectId) {
        ServicesConfig hmsInfo = ServicesConfigLoader.fromContext(context);
        // The user id comes from MultiUserUtil.getUserId, so it reads -999 in the log when
        // reflection fails.
        HMSLog.i(TAG, "project_id:" + hmsInfo.getString("client/project_id") + ",app_id:"
                + hmsInfo.getString("client/app_id") + ",package_name:"
            + hmsInfo.getString("client/package_name") + ",subjectId:" + subjectId + ",current-user:"
            + MultiUserUtil.getUserId());
    }

}
