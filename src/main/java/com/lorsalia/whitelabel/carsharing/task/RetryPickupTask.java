/*
 * Asks the server to retry the pickup for one rental with an authenticated GET to
 * pickup/{id}/retry and returns a timeout read from the reply's "data" object. The result is a
 * boxed long, 0 when no timeout can be read. hasToManageStato returns true.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryPickupTask extends AuthenticatedRequestTask {
    private long idNoleggio;

    public RetryPickupTask(long idNoleggio, PendingIntent pIntent, Context context) {
        super(pIntent, context);
        this.idNoleggio = idNoleggio;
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
        return "pickup/"+idNoleggio+"/retry";
    }

    @Override
    protected boolean hasToManageStato() {
        return true;
    }

    @Override
    public Serializable decodeResponse(JSONObject json) {
        JSONObject jsonData = null;
        long timeout = 0;
        try{
            jsonData = json.getJSONObject("data");
            // The timeout is read only when "data" holds exactly one key: {"timeout":30} gives 30,
            // while {"timeout":30,"x":1} or a missing "data" gives 0.
            if(jsonData.length() == 1)
                timeout = jsonData.getLong("timeout");
        } catch(JSONException e){
            DebugLog.error("***", e.getMessage());
        }
        return timeout;
    }
}
