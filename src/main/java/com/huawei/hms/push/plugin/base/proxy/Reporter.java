/*
 * Forwards a notification click to the vendor plugin only when the active proxy reports the one
 * proxy type checked below. A null context or an empty message id is logged and ignored, and other
 * proxy types get no forwarding.
 */
package com.huawei.hms.push.plugin.base.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.push.utils.PluginUtil;
import com.huawei.hms.support.log.HMSLog;

/**
 * 报告点击打开的数据到厂商
 */
public final class Reporter {

    /**
     * 点击回调上报
     *
     * @param context
     * @param msgId
     * @param data
     */
    public static void onMsgClickedReport(Context context, String msgId, String data) {
        if (context == null) {
            HMSLog.e("Reporter", "context is null!");
            return;
        }
        if (TextUtils.isEmpty(msgId)) {
            HMSLog.e("Reporter", "msgId is empty!");
            return;
        }
        // A null proxy means no forwarding. data is passed on unchecked and may be null.
        if (ProxyCenter.getProxy() != null && "oppo".equals(ProxyCenter.getProxy().getProxyType())) {
            PluginUtil.onNotificationClicked(context, msgId, data);
        }
    }
}
