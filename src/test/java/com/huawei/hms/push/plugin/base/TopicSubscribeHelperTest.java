/*
 * Checks TopicSubscribeHelper step by step: ret codes mapped to ErrorEnum, reply parsing, URL
 * building with its three kinds of failure, and the fields of the JSON body. failure() reads the
 * status code from the failed task and puts a new TaskCompletionSource in its place, so each check
 * reads its own result.
 */
package com.huawei.hms.push.plugin.base;

import static com.huawei.hms.aaid.constant.ErrorEnum.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.common.ApiException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.syvonix.mobileapp.PushProxyExample;

@RunWith(RobolectricTestRunner.class)
public class TopicSubscribeHelperTest {
    /**
     * Setting this property points topic URLs at the given base; clearing it makes the domain
     * lookup fail.
     */
    private static final String ROUTE = "com.huawei.hms.push.proxy.TOPIC";

    private final Context context = RuntimeEnvironment.getApplication();

    private TaskCompletionSource<Void> task = new TaskCompletionSource<Void>();

    /**
     * Precondition: the task has failed; on a pending or successful task getException is null and
     * this call throws.
     */
    private int failure() {
        int code = ((ApiException) task.getTask().getException()).getStatusCode();
        task = new TaskCompletionSource<Void>();
        return code;
    }

    private int replied(String reply) {
        TopicSubscribeHelper.parseResponse(context, "r1", reply, task);
        return failure();
    }

    @Test
    public void mapsRetCodesAndReplies() {
        // Codes and errors pair by index: 5, 6 and 99 all map to ERROR_PUSH_SERVER, and 7 maps to
        // ERROR_STORAGE_LOCATION_EMPTY.
        int[] codes = {1, 2, 3, 4, 5, 6, 7, 99};
        ErrorEnum[] errors = {ERROR_ARGUMENTS_INVALID, ERROR_TOKEN_DECRYPT, ERROR_TOKENSIGN_VALID, ERROR_TOPIC_EXCEED,
            ERROR_PUSH_SERVER, ERROR_PUSH_SERVER, ERROR_STORAGE_LOCATION_EMPTY, ERROR_PUSH_SERVER};
        ErrorEnum[] mapped = new ErrorEnum[codes.length];
        for (int i = 0; i < codes.length; i++) {
            mapped[i] = TopicSubscribeHelper.toErrorEnum(codes[i]);
        }
        assertArrayEquals(errors, mapped);
        // A JSON reply with no ret gives ERROR_PUSH_SERVER, an empty or non-JSON reply gives
        // ERROR_TOPIC_SEND, and ret 0 succeeds.
        assertEquals(ERROR_PUSH_SERVER.getExternalCode(), replied("{}"));
        assertEquals(ERROR_TOPIC_SEND.getExternalCode(), replied(""));
        assertEquals(ERROR_TOPIC_SEND.getExternalCode(), replied("not json"));
        TopicSubscribeHelper.parseResponse(context, "r1", "{\"ret\":0}", task);
        assertTrue(task.getTask().isSuccessful());
    }

    @Test
    public void buildsUrlsOrFails() {
        System.setProperty(ROUTE, "http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1/rest/appdata/v1/topic/subscribe",
            TopicSubscribeHelper.buildTopicUrl(context, "r1", "sub", task));
        assertEquals("http://127.0.0.1:1/rest/appdata/v1/topic/unsubscribe",
            TopicSubscribeHelper.buildTopicUrl(context, "r1", "un_sub", task));
        // A suffix other than sub or un_sub yields null and fails the task with ERROR_TOPIC_SEND.
        assertNull(TopicSubscribeHelper.buildTopicUrl(context, "r1", "news", task));
        assertEquals(ERROR_TOPIC_SEND.getExternalCode(), failure());
        // The system assets hide the app's services_config.json, so the loader returns an empty
        // config and URL building fails with ERROR_STORAGE_LOCATION_EMPTY.
        Context noConfig = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertNull(TopicSubscribeHelper.buildTopicUrl(noConfig, "r1", "sub", task));
        assertEquals(ERROR_STORAGE_LOCATION_EMPTY.getExternalCode(), failure());
        // With the property cleared the base URL lookup comes back empty here, which gives
        // ERROR_FETCH_DOMAIN_FAILED.
        System.clearProperty(ROUTE);
        assertNull(TopicSubscribeHelper.buildTopicUrl(context, "r1", "sub", task));
        assertEquals(ERROR_FETCH_DOMAIN_FAILED.getExternalCode(), failure());
    }

    @Test
    public void bodyCarriesTopicTokenScopeSignAndPlatform() throws Exception {
        // The body draws on the registered proxy, so one is registered first.
        ProxyCenter.register(new PushProxyExample.VendorProxy());
        JSONObject body = new JSONObject(TopicSubscribeHelper.buildRequestBody(context, "news", "t1", "s1"));
        assertEquals("news", body.getString("topic"));
        assertEquals("t1", body.getString("token"));
        assertEquals("s1", body.getJSONObject("topic_sign").getString("token_sign"));
        JSONObject scope = body.getJSONObject("topic_scope");
        assertEquals("100000001", scope.getString("project_id"));
        assertEquals("100000002", scope.getString("app_id"));
        assertEquals("th.co.syvonix.mobileapp", scope.getString("pkg_name"));
        // agent_version is present but empty in this setup.
        assertEquals("", body.getJSONObject("topic_segmentation").getString("agent_version"));
        assertEquals("android", body.getJSONObject("topic_platform").getString("os"));
    }
}
