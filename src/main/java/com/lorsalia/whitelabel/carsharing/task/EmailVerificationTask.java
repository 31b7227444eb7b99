/*
 * Asks the server to check an email address through an anonymous GET to account/email/check,
 * carrying the address as the email query parameter. No body is sent and decodeResponse always
 * returns null, so only the success or failure of the call carries information.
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
 * Task che chiede al server la verifica di un indirizzo email.
 */
public class EmailVerificationTask extends AnonymousRequestTask {

    private String email;

    public EmailVerificationTask(final String email, final PendingIntent pendingResult,
            final Context context) {
        super(pendingResult, context);

        this.email = email;
    }

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        return null;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        // The address travels in the query map, since getBodyParameters returns null.
        params.put("email", email);
        return params;
    }

    @Override
    public String getRequestPath() {
        return "account/email/check";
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
