/*
 * Sends the edited account as a PUT to users/self/patch, using Account.toJSONString as the body,
 * with an empty query map. The reply's "data" object is rebuilt into an Account and returned as
 * the result data, or null when that fails.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.model.Account;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAccountTask extends AuthenticatedRequestTask {

    private Account account;

    public UpdateAccountTask(Account account, PendingIntent pIntent, Context context) {
        super(pIntent, context);
        this.account = account;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return new HashMap<String, String>();
    }

    @Override
    public String getRequestPath() {
        return "users/self/patch";
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }

    @Override
    public Serializable decodeResponse(JSONObject json) {
        JSONObject jsonData = null;
        Account utilizzatore = null;
        try{
            // A missing "data" object is logged and null is returned.
            jsonData = json.getJSONObject("data");
            utilizzatore = new Account(jsonData);
        } catch(JSONException e){
            DebugLog.error("***", e.getMessage());
        }
        return utilizzatore;
    }

    @Override
    public String getBodyParameters() {
        // Without an account the request carries no body.
        return account != null ? account.toJSONString() : null;
    }
}
