/*
 * Sends an authenticated PUT to the user's Android settings path that marks privacy as accepted.
 * The flag and the platform go in a JSON body, and there are no query parameters.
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

public class AcceptPrivacyTask extends AuthenticatedRequestTask {
    protected HttpMethod getHttpMethod() {
        return HttpMethod.PUT;
    }

    public AcceptPrivacyTask(PendingIntent pIntent, Context context) {
        super(pIntent, context);
    }

    public String getRequestPath() {
        return "users/self/platforms/ANDROID/settings";
    }

    /**
     * Builds {"privacyAccepted":true,"platform":"ANDROID"}. A JSONException is logged, and
     * whatever keys were already put are still sent.
     */
    public String getBodyParameters() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("privacyAccepted", true);
            jsonObject.put("platform", "ANDROID");
        } catch (JSONException e) {
            DebugLog.error("***", e.getMessage());
        }
        return jsonObject.toString();
    }

    public Map<String, String> getRequestParameters() {
        return new HashMap();
    }

    /**
     * Returns an empty map rather than null, so the "data" extra of the success Intent is never
     * null.
     */
    public Serializable decodeResponse(JSONObject response) {
        return new HashMap();
    }

    protected boolean hasToManageStato() {
        return false;
    }
}
