/*
 * Keeps push-proxy state in the preferences file push_proxy_info: one int status for each
 * registered key (an app id or a package name), plus the hex SHA-256 of the third-party token
 * under token_3rd. Callers share one lazily created instance. The status methods read through
 * getProxyInfoEntries, so the token entry is never treated as a status.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;

import com.huawei.hms.aaid.utils.PushPreferences;
import com.huawei.hms.utils.HEX;
import com.huawei.hms.utils.SHA256;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 收敛PushProxy相关存储
 */
public final class PushProxyPreferences extends PushPreferences {

    /**
     * Double-checked locking in getInstance relies on this field being volatile, so other threads
     * only ever see a fully built instance.
     */
    public static volatile PushProxyPreferences instance;

    public Context context;

    public PushProxyPreferences(Context context) {
        super(context, "push_proxy_info");
        this.context = context;
    }

    /**
     * The context passed on the first call is kept for the life of the process, and contexts
     * passed on later calls are ignored.
     */
    public static PushProxyPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (PushProxyPreferences.class) {
                if (instance == null) {
                    instance = new PushProxyPreferences(context);
                }
            }
        }
        return instance;
    }

    /**
     * 状态为0的key列表
     *
     * @return 状态为0的包名列表
     */
    public List<String> getZeroStatusKeys() {
        Map<String, ?> entries = getProxyInfoEntries();
        List<String> zeroStatusKeys = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            // Every value other than token_3rd is expected to be an Integer written through
            // putStatus or saveInt, because this cast has no other branch.
            if ((Integer) entry.getValue() == 0) {
                zeroStatusKeys.add(entry.getKey());
            }
        }
        return zeroStatusKeys;
    }

    public String getThirdToken() {
        return getString("token_3rd");
    }

    /**
     * Unlike getProxyInfoEntries, this also counts token_3rd, so a store that holds only the token
     * hash still reports that it has data.
     */
    public boolean hasNoData() {
        Map<String, ?> all = getAll();
        return all == null || all.isEmpty();
    }

    /**
     * Writes 0 to every status key and leaves the token hash as it is.
     */
    public void resetAllStatus() {
        Map<String, ?> entries = getProxyInfoEntries();
        for (String key : entries.keySet()) {
            saveInt(key, 0);
        }
    }

    public void putStatus(String packageName, int status) {
        saveInt(packageName, status);
    }

    /**
     * save the SHA-256 hash of the third token
     *
     * @param token
     * @return boolean
     */
    public boolean saveThirdToken(String token) {
        // Only the hex-encoded digest is stored, so getThirdToken returns this hash and never the
        // raw token. token must be non-null.
        byte[] hashValue = SHA256.digest(token.getBytes(Charset.forName("UTF-8")));
        String secure = HEX.encodeHexString(hashValue, false);
        return saveString("token_3rd", secure);
    }

    /**
     * 获取本地的SP存储，排除第三方token相关的信息
     *
     * @return 本地数据map
     */
    public Map<String, ?> getProxyInfoEntries() {
        Map<String, ?> all = getAll();
        if (all == null || all.isEmpty()) {
            return Collections.emptyMap();
        }

        // Drops the token entry so that callers iterate only over status keys.
        all.remove("token_3rd");
        return all;
    }

}
