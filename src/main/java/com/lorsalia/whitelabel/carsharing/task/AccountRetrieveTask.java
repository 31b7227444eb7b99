/*
 * Fetches the signed-in user's record with an authenticated GET on users/self, with no body. The
 * whole reply JSONObject goes to the Account constructor, and the Account becomes the decoded
 * result.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.model.Account;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountRetrieveTask extends AuthenticatedRequestTask {
    public Serializable decodeResponse(JSONObject response) {
        return new Account(response);
    }

    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    public Map<String, String> getRequestParameters() {
        return new HashMap();
    }

    public String getBodyParameters() {
        return null;
    }

    public String getRequestPath() {
        return "users/self";
    }

    protected boolean hasToManageStato() {
        return false;
    }

    /**
     * Passes null for both the PendingIntent and the Context. Because the constructor is
     * protected, only subclasses and classes in this package can use it.
     */
    protected AccountRetrieveTask() {
        super(null, null);
    }

    public AccountRetrieveTask(PendingIntent pIntent, Context context) {
        super(pIntent, context);
    }
}
