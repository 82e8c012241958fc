/*
 * Stand-in for the push SDK's instance id: an id made once per app and kept.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.utils.PushPreferences;

import java.util.UUID;

public final class HmsInstanceId {
    private final PushPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = new PushPreferences(context, "push_client_aaid");
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getId() {
        String id = preferences.getString("aaid");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.saveString("aaid", id);
        }
        return id;
    }
}
