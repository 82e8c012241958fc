/*
 * Runs a registered proxy through token, topic, switch, click-report and delete calls against a
 * local PushServer and prints each outcome. run starts the server, points both routes at it,
 * registers VendorProxy and then fetches the active proxy from ProxyCenter. VendorProxy's
 * doGetToken writes the token and sign that topic requests later read, so getToken has to come
 * before subscribe. Topic and cancel requests are queued, so each result is read only after
 * awaitSequential lets earlier work finish.
 */
package th.co.syvonix.mobileapp;

import android.content.Context;

import com.huawei.appconfig.loader.ServicesConfigLoader;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.aaid.plugin.PushProxy;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.plugin.base.PushProxyPreferences;
import com.huawei.hms.push.plugin.base.SequentialExecutor;
import com.huawei.hms.push.plugin.base.proxy.BaseProxy;
import com.huawei.hms.push.plugin.base.proxy.Reporter;
import com.huawei.hms.support.log.HMSLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

/**
 * Does the push core's part for a vendor proxy against the push server stand-in and prints what
 * each job gives back.
 * mvn -B test -Dtest=PushProxyExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PushProxyExample {

    /**
     * A small vendor proxy; a real one gets its token from the vendor's SDK.
     */
    public static class VendorProxy extends BaseProxy {
        /**
         * Stores the vendor token, then writes the local token and its sign under
         * "token_sign|"+appId, the keys TopicRequestTask reads. The app id comes from the config,
         * not from the caller. Example: instance id X gives "token-vendor-X" and "sign-vendor-X".
         */
        @Override
        public void doGetToken(Context context) {
            String thirdToken = "vendor-" + HmsInstanceId.getInstance(context).getId();
            PushProxyPreferences.getInstance(context).saveThirdToken(thirdToken);
            // As the push core would: a token and its sign for the app.
            String appId = ServicesConfigLoader.fromContext(context).getString("client/app_id");
            BaseUtils.saveLocalToken(context, appId, "token-" + thirdToken);
            BaseUtils.saveCacheData(context, "token_sign|" + appId, "sign-" + thirdToken);
        }

        /**
         * Only logs, so ProxyTest counts this tag's lines to see how often a delete reached the
         * vendor.
         */
        @Override
        public void doDeleteToken(Context context) {
            HMSLog.i("VendorProxy", "doDeleteToken");
        }

        @Override
        public String getHardware() {
            return "example";
        }

        /**
         * Reporter checks this type before passing click reports on; ProxyTest overrides it to
         * show that another type is not passed on.
         */
        @Override
        public String getProxyType() {
            return "oppo";
        }
    }

    /**
     * Waits for the work already on the serial executor, where topic and cancel requests run.
     */
    public static void awaitSequential() throws InterruptedException {
        // The executor runs tasks one at a time in submission order, so this countdown runs only
        // after all earlier work. The wait returns after ten seconds even if the queue has not
        // drained.
        CountDownLatch done = new CountDownLatch(1);
        SequentialExecutor.submitSequential(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    private static String outcome(Task<Void> task) throws InterruptedException {
        awaitSequential();
        // Precondition: the task has finished, and a failed task carries an ApiException whose
        // status code is printed.
        return task.isSuccessful() ? "success" : "failed " + ((ApiException) task.getException()).getStatusCode();
    }

    private static void print(String label, Object value) {
        System.out.println(label + ": " + value);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        PushServer server = new PushServer();
        // Port 0 lets the server pick a free port; the returned number completes the base URL.
        String url = "http://127.0.0.1:" + server.start(0);
        // The property names join the route prefix and name that ProxyUtil passes to
        // BaseUtils.getBaseUrl.
        System.setProperty("com.huawei.hms.push.proxy.TOPIC", url);
        System.setProperty("com.huawei.hms.push.proxy.TOKEN", url);
        ProxyCenter.register(new VendorProxy());
        PushProxy proxy = ProxyCenter.getProxy();
        try {
            String appId = ServicesConfigLoader.fromContext(context).getString("client/app_id");
            proxy.getToken(context, appId, null);
            // With an empty app id, the package name is recorded as a status key next to the app
            // id, as ProxyTest asserts.
            proxy.getToken(context, "", null);
            PushProxyPreferences preferences = PushProxyPreferences.getInstance(context);
            print("status keys", preferences.getProxyInfoEntries().keySet());
            print("zero-status keys", preferences.getZeroStatusKeys());
            print("subscribe news", outcome(proxy.subscribe(context, "news", "req-1")));
            print("subscribe 'bad topic!'", outcome(proxy.subscribe(context, "bad topic!", "req-2")));
            // Read after getToken, so it is the token the server filed the topic under.
            String token = BaseUtils.getLocalToken(context, appId);
            print("server topics", server.topics(token));
            print("unsubscribe news", outcome(proxy.unsubscribe(context, "news", "req-3")));
            print("turnOn", outcome(proxy.turnOn(context, appId)));
            print("platform", proxy.getPlatform());
            print("proxy init enabled", BaseProxy.isProxyInitEnabled(context));
            Reporter.onMsgClickedReport(context, "msg-1", "{}");
            Reporter.onMsgClickedReport(context, "", "{}");
            try {
                // No token is stored for this id, so deleteToken throws instead of returning a
                // failed task.
                proxy.deleteToken(context, "unknown", null);
            } catch (ApiException e) {
                print("deleteToken unknown", "failed " + e.getStatusCode());
            }
            // Subscribes again so the server has a topic for the delete below to remove.
            outcome(proxy.subscribe(context, "news", "req-4"));
            proxy.deleteToken(context, appId, null);
            // The server cancel is queued, so the check waits for it.
            awaitSequential();
            print("after deleteToken, server topics", server.topics(token));
            proxy.deleteAllToken(context);
            print("after deleteAllToken, no data", preferences.hasNoData());
        } finally {
            server.stop();
        }
    }
}
