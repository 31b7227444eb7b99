/*
 * Saves whether the quick tour should be shown at login by PUTting platform ANDROID and the
 * repeatTour flag to users/self/platforms/ANDROID/settings. It then reads repeatTour back from the
 * top level of the reply into a HashMap, which stays empty when the flag is missing or unreadable.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.content.Context;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleQuickTourOnLoginTask extends AuthenticatedRequestTask {
    private Boolean showQuickTourOnLogin;

    public ToggleQuickTourOnLoginTask(android.app.PendingIntent pIntent, Context context, Boolean showQuickTourOnLogin) {
        super(pIntent, context);
        this.showQuickTourOnLogin = showQuickTourOnLogin;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return new HashMap<>();
    }

    @Override
    public String getRequestPath() {
        return "users/self/platforms/ANDROID/settings";
    }

    @Override
    public Serializable decodeResponse(JSONObject json) {
        HashMap<String, Object> resultMap = new HashMap<>();
        try{
            // Read from the top level, not from "data"; getBoolean also accepts the strings "true"
            // and "false".
            boolean repeatTour = (json.getBoolean("repeatTour"));
            resultMap.put("repeatTour", repeatTour);

        } catch(JSONException e){
            DebugLog.error("***", e.getMessage());
        }catch(ClassCastException e){
            DebugLog.error("***", e.getMessage());
        }

        return resultMap;
    }

    @Override
    public String getBodyParameters() {
        JSONObject body = new JSONObject();
        try {
            body.put("platform","ANDROID");
            // A null flag leaves repeatTour out of the body, since JSONObject.put with a null
            // value removes the key.
            body.put("repeatTour", showQuickTourOnLogin);
        } catch (JSONException e) {
            DebugLog.error("***", e.getMessage());
        }
        return body.toString();
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }
}
