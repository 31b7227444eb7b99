/*
 * Runs a RequestTask only when a stored token exists and otherwise opens the login screen. execute
 * first registers a receiver for the login response, login expiry and this task's completion
 * broadcasts. It then runs the task with a PendingIntent that broadcasts LOGIN_EXPIRED, sends
 * feedback tasks through ProxyRestDatabase, or starts LoginActivity carrying a PendingIntent for
 * LOGIN_RESPONSE. The receiver is kept in a single field, so unregisterReceiver must be called
 * before the next execute. redirectToSplash turns off remembered credentials and restarts the app
 * at the splash screen.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.FeedbackService;
import com.lorsalia.whitelabel.carsharing.activity.LoginActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;
import com.lorsalia.whitelabel.carsharing.task.ProxyRestDatabase;
import com.lorsalia.whitelabel.carsharing.task.RequestTask;

/**
 * The Class LoginInterceptor.
 */
@Deprecated
public class LoginInterceptor {

    protected AuthManager tokenStore;
    private Context context;
    /**
     * Replaced on every execute, so unregisterReceiver only removes the most recently registered
     * receiver.
     */
    private BroadcastReceiver loginExpiredReceiver;

    /**
     * Instantiates a new login interceptor.
     *
     * @param context
     *            the context
     */
    public LoginInterceptor(Context context) {
        this.context = context;
        tokenStore = AuthManager.getInstance(context);
    }

    private void startLoginActivity() {
        Intent loginResponseIntent = new Intent("LOGIN_RESPONSE");
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent for the same
        // action, leaving only the newest one live.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                loginResponseIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent loginIntent = new Intent(context, LoginActivity.class);
        // Needed because the context is not required to be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra("responseIntent", pendingIntent);

        context.startActivity(loginIntent);
    }

    /**
     * Execute.
     *
     * @param task
     *            the request task
     */
    public void execute(RequestTask task) {

        Intent loginExpiredIntent = new Intent("LOGIN_EXPIRED");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                loginExpiredIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The receiver gets this interceptor, the task and the expiry pending intent, so it can
        // react to expiry or a later login for this task.
        loginExpiredReceiver = new LoginResponseReceiver(this, task,
                pendingIntent);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN_RESPONSE");
        intentFilter.addAction("LOGIN_EXPIRED");
        // Appending the task's hash code ties the completion action to this task instance; for
        // example, hash 42 gives "TASK_COMPLETED 42".
        intentFilter.addAction("TASK_COMPLETED " + task.hashCode());
        // Registered on the application context, matching the context unregisterReceiver uses, so
        // the registration is not tied to an activity's lifetime.
        AuthorityResponseReceiver.registerNotExported(context.getApplicationContext(), loginExpiredReceiver, intentFilter);

        // A token counts as present when either the access or the refresh token is non-empty;
        // expiry is not checked here.
        if (!tokenStore.getToken().isTokenMissing()) {
            PendingIntent settingsIntent = pendingIntent;

            if (task instanceof FeedbackService.FeedbackRequestTask) {
                ProxyRestDatabase.saveOrExecute(task, context,
                        "DROPOFF_BT_FEEDBACK",
                        settingsIntent);
            } else {
                task.execute(settingsIntent);
            }
        } else {
            // With no token the task is not run here, and the receiver stays registered for
            // LOGIN_RESPONSE.
            startLoginActivity();
        }
    }

    /**
     * Executes a task without checking for credentials
     * @param task the request task
     */
    public void executeWithoutCheck(RequestTask task) {
        // No receiver is registered and no pending intent is passed, so expiry broadcasts from
        // this task are not handled here.
        task.execute();
    }

    /**
     * Unregister receiver.
     */
    public void unregisterReceiver() {
        // unregisterReceiver throws if the receiver is null or not registered; the exception is
        // logged instead of propagated.
        try {
            context.getApplicationContext().unregisterReceiver(loginExpiredReceiver);
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    final void redirectToSplash() {
        RentalAppState.getInstance(context)
                .setRememberCredentials(false);
        Intent loginIntent = new Intent(context, SplashActivity.class);
        loginIntent.putExtra("LOGIN_EXPIRED", true);
        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so the splash screen
        // starts as the only activity.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(loginIntent);
    }

}
