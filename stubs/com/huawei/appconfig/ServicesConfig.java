/*
 * Stand-in for the app config library's ServicesConfig: values of services_config.json by "/" path.
 */
package com.huawei.appconfig;

import org.json.JSONObject;

public class ServicesConfig {
    private final JSONObject root;

    public ServicesConfig(JSONObject root) {
        this.root = root;
    }

    /**
     * Empty when the path is absent.
     */
    public String getString(String path) {
        String[] names = path.split("/");
        JSONObject node = root;
        for (int i = 0; i < names.length - 1 && node != null; i++) {
            node = node.optJSONObject(names[i]);
        }
        return node == null ? "" : node.optString(names[names.length - 1]);
    }
}
