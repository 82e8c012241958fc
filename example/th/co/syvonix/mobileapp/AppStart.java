package th.co.syvonix.mobileapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: creates and resumes the real MainActivity under Robolectric and prints its state.
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // setup() runs the lifecycle through resume, so the printed resumed state should read
        // true.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity of " + activity.getPackageName() + ", resumed: " + activity.isResumed());
    }
}
