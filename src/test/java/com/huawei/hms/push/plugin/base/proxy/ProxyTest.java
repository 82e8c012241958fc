/*
 * Runs VendorProxy through the BaseProxy flows against a local PushServer: token fetch and status
 * records, subscribe and unsubscribe, token deletion on the server and the device, offline
 * failures, turnOn and turnOff, the platform JSON, and click reports. setUp starts a server for
 * each test, points both routes at it, registers the proxy and drops the shared
 * PushProxyPreferences instance; tearDown stops the server. Queued work is awaited before results
 * are read. Failures come either as a failed Task or as a thrown ApiException, and assertFails has
 * an overload for each.
 */
package com.huawei.hms.push.plugin.base.proxy;

import static com.huawei.hms.aaid.constant.ErrorEnum.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.aaid.plugin.PushProxy;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.plugin.base.PushProxyPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;
import th.co.syvonix.mobileapp.PushProxyExample;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    /**
     * Equals client/app_id in the test config, so calls with it use the same keys that doGetToken
     * writes.
     */
    private static final String APP_ID = "100000002";

    private final Context context = RuntimeEnvironment.getApplication();

    private final PushServer server = new PushServer();

    private final PushProxy proxy = new PushProxyExample.VendorProxy();

    private PushProxyPreferences preferences;

    @Before
    public void setUp() throws IOException {
        String url = "http://127.0.0.1:" + server.start(0);
        System.setProperty("com.huawei.hms.push.proxy.TOPIC", url);
        System.setProperty("com.huawei.hms.push.proxy.TOKEN", url);
        ProxyCenter.register(proxy);
        // Dropping the singleton makes getInstance build a new one for this test.
        PushProxyPreferences.instance = null;
        preferences = PushProxyPreferences.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the task only after earlier queued work has run, so its result is settled when read.
     */
    private static Task<Void> completed(Task<Void> task) throws InterruptedException {
        PushProxyExample.awaitSequential();
        return task;
    }

    private static void assertFails(ErrorEnum error, Task<Void> task) throws InterruptedException {
        assertEquals(error.getExternalCode(), ((ApiException) completed(task).getException()).getStatusCode());
    }

    /**
     * For calls that throw ApiException at once instead of returning a failed Task.
     */
    private static void assertFails(ErrorEnum error, ThrowingRunnable call) {
        assertEquals(error.getExternalCode(), assertThrows(ApiException.class, call).getStatusCode());
    }

    /**
     * Shared setup: gets a token, subscribes to news and checks that the server holds exactly that
     * topic for the token, so later tests can see its removal.
     */
    private String subscribedToken() throws Exception {
        proxy.getToken(context, APP_ID, null);
        assertTrue(completed(proxy.subscribe(context, "news", "r1")).isSuccessful());
        String token = BaseUtils.getLocalToken(context, APP_ID);
        assertEquals(Collections.singleton("news"), server.topics(token));
        return token;
    }

    @Test
    public void getTokenRecordsStatusAndCallsVendor() throws ApiException {
        proxy.getToken(context, APP_ID, null);
        // An empty app id records status under the package name, so both ids end up with status 0.
        proxy.getToken(context, "", null);
        assertEquals(new HashSet<String>(Arrays.asList(APP_ID, context.getPackageName())),
            new HashSet<String>(preferences.getZeroStatusKeys()));
        assertFalse(preferences.getThirdToken().isEmpty());
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        String token = subscribedToken();
        assertTrue(completed(proxy.unsubscribe(context, "news", "r2")).isSuccessful());
        assertTrue(server.topics(token).isEmpty());
        // A topic with a space and '!' fails with ERROR_ARGUMENTS_INVALID.
        assertFails(ERROR_ARGUMENTS_INVALID, proxy.subscribe(context, "bad topic!", "r3"));
    }

    @Test
    public void deleteTokenCancelsOnServerAndLocally() throws Exception {
        // Before any getToken there is no token, so deleteToken throws ERROR_NO_TOKEN.
        assertFails(ERROR_NO_TOKEN, () -> proxy.deleteToken(context, APP_ID, null));
        String token = subscribedToken();
        proxy.deleteToken(context, APP_ID, null);
        // Local keys are cleared when deleteToken returns, but the server cancel is queued, so the
        // test waits before checking the server.
        PushProxyExample.awaitSequential();
        assertTrue(server.topics(token).isEmpty());
        assertFalse(preferences.containsKey(APP_ID));
        assertEquals("", BaseUtils.getLocalToken(context, APP_ID));
        assertEquals("", BaseUtils.getCacheData(context, "token_sign|" + APP_ID));
    }

    @Test
    public void deleteAllTokenCancelsAndClears() throws Exception {
        String token = subscribedToken();
        // Adds the package-name status so the delete below has two entries to clear.
        proxy.getToken(context, "", null);
        // an empty appId deletes all tokens
        proxy.deleteToken(context, "", null);
        PushProxyExample.awaitSequential();
        // A single VendorProxy line means doDeleteToken ran once for the whole delete, not once
        // for each app.
        assertEquals(1, ShadowLog.getLogsForTag("VendorProxy").size());
        assertTrue(server.topics(token).isEmpty());
        assertTrue(preferences.hasNoData());
        assertEquals("", BaseUtils.getLocalToken(context, APP_ID));
    }

    @Test
    public void offlineCallsFailWithNoNetwork() throws Exception {
        // Removing the active network makes the proxy's network checks fail.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        // an empty store returns before the network check, without the vendor's call
        proxy.deleteAllToken(context);
        assertTrue(ShadowLog.getLogsForTag("VendorProxy").isEmpty());
        assertFails(ERROR_NO_NETWORK, () -> proxy.getToken(context, APP_ID, null));
        assertTrue(preferences.hasNoData());
        // A stored status makes the delete calls reach the network check instead of returning
        // early.
        preferences.putStatus(APP_ID, 0);
        assertFails(ERROR_NO_NETWORK, () -> proxy.deleteToken(context, APP_ID, null));
        assertFails(ERROR_NO_NETWORK, () -> proxy.deleteAllToken(context));
        // Topic calls report offline through the returned task instead of throwing.
        assertFails(ERROR_NO_NETWORK, proxy.subscribe(context, "news", "r1"));
        assertFails(ERROR_NO_NETWORK, proxy.unsubscribe(context, "news", "r2"));
    }

    @Test
    public void switchesPlatformAndInitFlag() throws Exception {
        assertTrue(proxy.turnOn(context, APP_ID).isSuccessful());
        assertTrue(proxy.turnOff(context, APP_ID).isSuccessful());
        JSONObject platform = proxy.getPlatform();
        assertEquals("example", platform.getString("hardware"));
        assertEquals("android", platform.getString("os"));
        assertEquals("35", platform.getString("os_version"));
        // With no meta-data the init flag is false; the key set below turns it on.
        assertFalse(BaseProxy.isProxyInitEnabled(context));
        Bundle meta = new Bundle();
        meta.putBoolean("push_kit_proxy_init_enabled", true);
        // Changes the meta-data Robolectric serves for this app's package info.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
            .applicationInfo.metaData = meta;
        assertTrue(BaseProxy.isProxyInitEnabled(context));
    }

    @Test
    public void clickReportsGoToVendorOnlyForOppo() {
        Reporter.onMsgClickedReport(context, "msg-1", "{}");
        // A null context, an empty message id and a proxy of another type add no later PluginUtil
        // line, so the last report is still msg-1.
        Reporter.onMsgClickedReport(null, "msg-2", "{}");
        Reporter.onMsgClickedReport(context, "", "{}");
        ProxyCenter.register(new PushProxyExample.VendorProxy() {
            @Override
            public String getProxyType() {
                return "vivo";
            }
        });
        Reporter.onMsgClickedReport(context, "msg-3", "{}");
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("PluginUtil");
        assertEquals("onNotificationClicked msg-1 {}", reports.get(reports.size() - 1).msg);
    }
}
