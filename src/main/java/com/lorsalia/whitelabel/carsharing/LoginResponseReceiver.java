/*
 * A single-use broadcast receiver that waits for the outcome of a login. On a LOGIN_RESPONSE
 * broadcast it runs the held RequestTask with its PendingIntent, and on LOGIN_EXPIRED it asks the
 * LoginInterceptor to go back to the splash screen. Any other action is logged and ignored.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.task.RequestTask;

class LoginResponseReceiver extends BroadcastReceiver
{
    final RequestTask task;
    final LoginInterceptor controller;
    final PendingIntent pendingIntent;

    LoginResponseReceiver(LoginInterceptor controller, RequestTask task, PendingIntent pendingIntent)
    {
        this.controller = controller;
        this.task = task;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Unregistering first, before any branch, means each instance reacts to at most one
        // broadcast, whatever its action.
        context.getApplicationContext().unregisterReceiver(this);
        String action = intent.getAction();
        DebugLog.debug("CarSharing", toString()+" "+action);
        DebugLog.debug("CarSharing", task.toString());
        if ("LOGIN_RESPONSE".equals(action))
        {
            try
            {
                // An IllegalStateException from execute is only printed, so a task that refuses to
                // run is dropped silently.
                task.execute(pendingIntent);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
        else if ("LOGIN_EXPIRED".equals(action))
        {
            controller.redirectToSplash();
        }
    }
}
