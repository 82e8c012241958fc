/*
 * Stand-in for the push SDK core's proxy registry: holds the one active vendor proxy.
 */
package com.huawei.hms.aaid.plugin;

public final class ProxyCenter {
    private static volatile PushProxy proxy;

    public static void register(PushProxy pushProxy) {
        proxy = pushProxy;
    }

    public static PushProxy getProxy() {
        return proxy;
    }
}
