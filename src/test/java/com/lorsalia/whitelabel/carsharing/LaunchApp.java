/*
 * Starts the StubServer, then walks the app from its launcher activity through up to five screens
 * under Robolectric, printing each activity's simple class name and the visible texts of its view
 * tree. Each screen is built from the intent the previous one started, so the walk ends early when
 * a screen starts nothing within three seconds of idle main-looper time. The server is stopped in
 * a finally block, so it is stopped even when a screen throws.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The README's start command: the stand-in server on 127.0.0.1:18080 and the app from its launcher under Robolectric,
 * printing what each screen it reaches shows. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
            // Stops after five screens, or as soon as the previous screen started no activity.
            for (int screen = 0; screen < 5 && intent != null; screen++) {
                // Builds the exact class named in the intent's component and runs it through
                // setup, so create, start and resume have run before its views are printed.
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                System.out.println("== " + activity.getClass().getSimpleName());
                print(activity.getWindow().getDecorView());
                // Runs the posted and delayed work of the next three seconds of looper time, so a
                // timer or a server answer can start the next screen.
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints the text of every visible TextView with non-empty
     * text; a view that is not VISIBLE is skipped with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
