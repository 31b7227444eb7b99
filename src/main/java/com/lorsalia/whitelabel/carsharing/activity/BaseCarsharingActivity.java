/*
 * Abstract base for this app's screens: it locks them to portrait, fetches the shared
 * RentalAppState and RentalService singletons in onCreate, and ties a receiver for the
 * "PRE_PICKUP_UPDATE" action to the visible lifetime. The receiver is created in onStart,
 * registered in onResume and unregistered in onPause, so these three callbacks must keep the
 * platform order. Subclasses supply a screen name, and the value "DO_NOT_TRACK_SCREEN" turns
 * tracking off.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewConfiguration;

import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;

import java.lang.reflect.Field;

public abstract class BaseCarsharingActivity extends android.support.v4.app.FragmentActivity {
    public RentalAppState carsharingSession;
    private BroadcastReceiver preUpdateReceiver;
    private PendingActionReceiver pendingAction;
    private RentalService dialogManager;
    public LoadingDialog screenTracker;
    public long lastResumeTime = -1L;

    /**
     * Tracking is off only when getScreenName returns exactly "DO_NOT_TRACK_SCREEN"; any other
     * value, null included, counts as enabled because the constant is compared with equals.
     */
    private boolean isTrackingEnabled() {
        return !"DO_NOT_TRACK_SCREEN".equals(this.getScreenName());
    }

    private void trackScreen() {
        isTrackingEnabled();
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public LoadingDialog getScreenTracker() {

        if (this.screenTracker == null) {
            this.screenTracker = new LoadingDialog(this);

        }
        return this.screenTracker;
    }

    public Thread.UncaughtExceptionHandler uncaughtHandler = new ActivityExceptionHandler(this);

    protected abstract String getScreenName();


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass screen gets portrait orientation, whatever it declares itself.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // Forces the overflow menu to show even on devices with a hardware menu key
            ViewConfiguration config = ViewConfiguration.get(this);
            // Any failure here, such as the field being absent on a platform version or access
            // being refused, is swallowed so onCreate still reaches the singleton lookups below.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {
        }

        // Passing the application context keeps these shared instances from referencing this
        // short-lived activity.
        carsharingSession = RentalAppState.getInstance(getApplicationContext());
        dialogManager = RentalService.getInstance(getApplicationContext());

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        if (pendingAction != null) {
            pendingAction.unregister(getApplicationContext());
        }

        // The receiver was created in onStart and registered in onResume, and both run before
        // onPause, so it is non-null and registered here.
        unregisterReceiver(preUpdateReceiver);
            super.onPause();
    }

    @Override
    protected void onResume() {
        final IntentFilter preUpdateFilter = new IntentFilter("PRE_PICKUP_UPDATE");

        super.onResume();
        // Registered after super.onResume and paired with the unregister in onPause.
        registerReceiver(preUpdateReceiver, preUpdateFilter);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh receiver is built on each start; the previous one was unregistered in onPause,
        // so only one is ever registered at a time.
        preUpdateReceiver = new NoopReceiver(this);
        trackScreen();


    }

    private abstract class PendingActionReceiver extends AuthorityResponseReceiver {

    }
}
