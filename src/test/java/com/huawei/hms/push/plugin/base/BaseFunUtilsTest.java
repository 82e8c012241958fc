/*
 * Checks three BaseFunUtils helpers under Robolectric: the segmentation JSON with installed
 * package versions and locale, the mapping from token server codes to ErrorEnum, and the one-line
 * base info log.
 */
package com.huawei.hms.push.plugin.base;

import static com.huawei.hms.aaid.constant.ErrorEnum.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.huawei.hms.aaid.constant.ErrorEnum;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaseFunUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void segmentationInfoNamesVersionsAndLocale() throws Exception {
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.versionName = "6.1";
        // Only the HMS package is installed, so nc_version is expected to come back empty.
        shadowOf(context.getPackageManager()).installPackage(hms);
        JSONObject info = BaseFunUtils.buildSegmentationInfo(context);
        assertEquals("6.1", info.getString("hms_version"));
        assertEquals("", info.getString("nc_version"));
        assertEquals(Locale.getDefault().getLanguage(), info.getString("lang"));
    }

    @Test
    public void mapsTokenServerErrors() {
        // Codes and expected errors pair by index: 1 gives ERROR_NO_RIGHT, 9 gives
        // ERROR_MULTISENDER_NO_RIGHT and 2 gives ERROR_PUSH_SERVER.
        int[] codes = {1, 3, 6, 8, 9, 2};
        ErrorEnum[] errors = {ERROR_NO_RIGHT, ERROR_TOKEN_DECRYPT, ERROR_NOT_ALLOW_CROSS_APPLY, ERROR_INVALID_PARAMETERS,
            ERROR_MULTISENDER_NO_RIGHT, ERROR_PUSH_SERVER};
        ErrorEnum[] mapped = new ErrorEnum[codes.length];
        for (int i = 0; i < codes.length; i++) {
            mapped[i] = BaseFunUtils.toErrorEnum(codes[i]);
        }
        assertArrayEquals(errors, mapped);
    }

    @Test
    public void logsIdsSubjectAndUser() {
        BaseFunUtils.logBaseInfo(context, "push.subscribe");
        // The ids come from services_config.json, the package is the test app's own and the user
        // is 0; the first line under the BaseFun tag must match exactly.
        assertEquals("project_id:100000001,app_id:100000002,package_name:th.co.syvonix.mobileapp"
            + ",subjectId:push.subscribe,current-user:0", ShadowLog.getLogsForTag("BaseFun").get(0).msg);
    }
}
