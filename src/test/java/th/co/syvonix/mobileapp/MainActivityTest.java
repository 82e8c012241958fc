/*
 * Checks that Robolectric can create, start and resume MainActivity and that it ends in the
 * resumed state.
 */
package th.co.syvonix.mobileapp;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndResumes() {
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isResumed());
    }
}
