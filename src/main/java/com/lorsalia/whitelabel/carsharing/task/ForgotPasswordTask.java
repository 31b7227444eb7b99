/*
 * Requests a password reset for an email address with an anonymous DELETE to reset_password,
 * passing the address as the email query parameter. The reply is ignored, because decodeResponse
 * returns null.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Task che chiede al server il reset della password per l'email indicata.
 */
public class ForgotPasswordTask extends AnonymousRequestTask {
        
        /**
         * Address sent as the email query parameter; set once in the constructor.
         */
        String email;

    public ForgotPasswordTask(final String email, final PendingIntent pendingResult, final Context context) {
        super(pendingResult, context);
        this.email = email;
    }

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        return null;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        // The reset uses DELETE with the email in the query string and no body, since
        // getBodyParameters returns null.
        return HttpMethod.DELETE;
    }

    @Override
    public Map<String, String> getRequestParameters() {
                 Map<String, String> params = new HashMap<String, String>();
                 params.put("email", email);
                 return params;
        }

    @Override
    public String getRequestPath() {
        return "reset_password";
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }
    @Override
    public String getBodyParameters() {
        return null;
    }
}
