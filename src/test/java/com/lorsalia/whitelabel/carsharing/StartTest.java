/*
 * Checks a cold start from the launcher with nothing saved. The launch intent must name
 * SplashActivity, and setting that activity up must start nothing at once. After the main looper
 * has run three seconds ahead, the splash must have started ActivateActivity and be finishing.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.ActivateActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app launched from its launcher, with nothing saved. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashThenActivateWithoutCredentials() throws Exception {
        // a new process: nothing of an earlier test's session
        AppTestSupport.restartProcess();
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry decides this intent; if the app declared none, it would be
        // null and the next line would throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(context instanceof CarSharingApplication);
        assertNotNull(CarSharingApplication.repository);
        assertNotNull(splash.findViewById(android.R.id.content));
        // getNextStartedActivity removes what it returns, so the later call sees only what was
        // started while the looper was idled.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
