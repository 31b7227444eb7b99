/*
 * Base for calls made without the user's token. makeRequest goes through AuthManager.executeRaw.
 * doExecute starts the task with no PendingIntent, so an AuthenticationException only yields
 * LOGIN_EXPIRED and sends no broadcast.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import org.json.JSONObject;

public abstract class AnonymousRequestTask extends AbstractRequestTask {
    protected JSONObject makeRequest() throws Exception {
        return this.httpManager.executeRaw(getHttpMethod(), getRequestPath(), getBodyParameters(), getRequestParameters());
    }

    public AnonymousRequestTask(PendingIntent pIntent, Context context) {
        super(pIntent, context);
    }

    public void doExecute() {
        execute(new PendingIntent[0]);
    }
}
