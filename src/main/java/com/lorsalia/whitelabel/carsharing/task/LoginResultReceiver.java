/*
 * A one-shot broadcast receiver that waits for the outcome of a login and then either reruns the
 * request task that was held back or sends the user back to the splash screen.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class LoginResultReceiver extends BroadcastReceiver {
	final PendingIntent pendingIntent;
	final AuthenticatedRequestTask authenticatedTask;
	final AbstractRequestTask abstractTask;
	LoginResultReceiver(AuthenticatedRequestTask authenticatedTask,AbstractRequestTask abstractTask, PendingIntent pendingIntent) {
		this.authenticatedTask=authenticatedTask;
		this.abstractTask=abstractTask;
		this.pendingIntent=pendingIntent;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistering first makes the receiver handle a single broadcast, even one with an
		// unrecognized action.
		context.getApplicationContext().unregisterReceiver(this);
		String action = intent.getAction();
		DebugLog.debug("CarSharing",this.toString() + " " +action);
		DebugLog.debug("CarSharing",abstractTask.toString());
		// LOGIN_RESPONSE reruns the task with the original pending intent, and LOGIN_EXPIRED
		// restarts from the splash activity.
		if ("LOGIN_RESPONSE".equals(action)) {
			abstractTask.execute(pendingIntent);
		}
        else if("LOGIN_EXPIRED".equals(action))
        	authenticatedTask.restartFromSplashActivity();
	}

}
