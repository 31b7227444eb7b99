/*
 * Fetches an account by email with a GET to account/{email}/read, sent through
 * AnonymousRequestTask, and builds an Account from the "data" object of the reply. It sends no
 * body and an empty query map, and returns the Account, or null if decoding fails.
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

public class RetrieveUtilizzatoreTask extends AnonymousRequestTask {
    private String email;

    public RetrieveUtilizzatoreTask(String email, PendingIntent pIntent, Context context) {
        super(pIntent, context);
        this.email = email;
    }

    @Override
    public String getBodyParameters() {
        return null;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return new HashMap<String, String>();
    }

    @Override
    public String getRequestPath() {
        // The email is placed into the path exactly as given; no encoding is done here.
        return "account/"+email+"/read";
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
            // A missing "data" object is logged and the result stays null, which the caller
            // receives as the "data" extra.
            jsonData = json.getJSONObject("data");
            utilizzatore = new Account(jsonData);
        } catch(JSONException e){
            DebugLog.error("***", e.getMessage());
        }
        return utilizzatore;
    }

}
