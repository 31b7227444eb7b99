/*
 * Base for calls that need the user's token. doExecute registers a receiver for login responses,
 * login expiry and this task's completion broadcast. It then either runs the request through
 * AuthManager.execute or, when no token is stored, opens LoginActivity instead of running it.
 * doInBackground fires the LOGIN_EXPIRED PendingIntent passed to execute when it catches an
 * AuthenticationException, so the registered receiver hears about the expiry.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorsalia.whitelabel.carsharing.activity.LoginActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import org.json.JSONObject;

public abstract class AuthenticatedRequestTask extends AbstractRequestTask {
    private BroadcastReceiver loginStatusReceiver;

    protected JSONObject makeRequest() throws Exception {
        return this.httpManager.execute(getHttpMethod(), getRequestPath(), getBodyParameters(), getRequestParameters());
    }

    public AuthenticatedRequestTask(PendingIntent pIntent, Context context) {
        super(pIntent, context);
    }

    private void showLoginActivity() {
        Intent loginReceiverIntent = new Intent("LOGIN_RESPONSE");
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same action and request
        // code 0, so only the newest one can be sent.
        PendingIntent loginReceiverPendingIntent = PendingIntent.getBroadcast(this.context, 0, loginReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent loginIntent = new Intent(this.context, LoginActivity.class);
        // NEW_TASK is needed when the context is not an Activity.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra("responseIntent", loginReceiverPendingIntent);
        this.context.startActivity(loginIntent);
    }

    public void doExecute() {
        PendingIntent loginStatusIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("LOGIN_EXPIRED"), PendingIntent.FLAG_CANCEL_CURRENT);
        this.loginStatusReceiver = new LoginResultReceiver(this, this, loginStatusIntent);
        IntentFilter loginIntentFilter = new IntentFilter();
        loginIntentFilter.addAction("LOGIN_RESPONSE");
        loginIntentFilter.addAction("LOGIN_EXPIRED");
        // Adding hashCode makes this action match only the broadcast that onPostExecute sends for
        // this same task.
        loginIntentFilter.addAction("TASK_COMPLETED " + hashCode());
        AuthorityResponseReceiver.registerNotExported(this.context.getApplicationContext(), this.loginStatusReceiver, loginIntentFilter);
        // When the token is missing, the task is not executed here, so no background request runs
        // and this call leads to no TASK_COMPLETED broadcast.
        if (!this.httpManager.getToken().isTokenMissing()) {
            execute(new PendingIntent[]{loginStatusIntent});
        } else {
            showLoginActivity();
        }
    }

    public void onCancelled() {
        try {
            // the receiver was registered on the application context
            this.context.getApplicationContext().unregisterReceiver(this.loginStatusReceiver);
        } catch (Exception e) {
            DebugLog.error("Exception", e.getMessage());
        }
    }
}
