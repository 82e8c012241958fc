/*
 * Checks that PushProxyPreferences keeps the third token apart from the per-app status entries,
 * and that resetAllStatus sets every status to 0.
 */
package com.huawei.hms.push.plugin.base;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushProxyPreferencesTest {
    /**
     * A new instance for this test, not the shared one from getInstance.
     */
    private final PushProxyPreferences preferences = new PushProxyPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void keepsStatusesApartFromThirdToken() {
        preferences.saveThirdToken("abc");
        // The value read back is the fixed string asserted here, not the raw "abc".
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", preferences.getThirdToken());
        assertFalse(preferences.hasNoData());
        // The third token counts as data for hasNoData but is not a status entry.
        assertTrue(preferences.getProxyInfoEntries().isEmpty());
        preferences.putStatus("a", 0);
        preferences.putStatus("b", 1);
        assertEquals(Collections.singletonList("a"), preferences.getZeroStatusKeys());
        preferences.resetAllStatus();
        // After the reset both keys report 0, including b, which held 1; the keys are compared as
        // sets so order does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(preferences.getZeroStatusKeys()));
        assertEquals(2, preferences.getProxyInfoEntries().size());
    }
}
