/*
 * Posts an Account, without authentication, to an activation path built from the account's email.
 * The body is the account's JSON and there are no query parameters. The decoded result is null.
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

public class AttivazioneUtilizzatoreTask extends AnonymousRequestTask {
    private Account account;

    public AttivazioneUtilizzatoreTask(Account account, PendingIntent pIntent, Context context) {
        super(pIntent, context);
        this.account = account;
    }

    public String getRequestPath() {
        // The email is concatenated without encoding, so any characters it holds reach the path
        // unchanged.
        return "account/" + this.account.getEmail() + "/activate";
    }

    protected HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    public String getBodyParameters() {
        return this.account != null ? this.account.toJSONString() : null;
    }

    public Serializable decodeResponse(JSONObject response) {
        return null;
    }

    protected boolean hasToManageStato() {
        return false;
    }

    public Map<String, String> getRequestParameters() {
        return new HashMap();
    }
}
