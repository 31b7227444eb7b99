/*
 * Reads the user's personal charging sessions through an authenticated GET: all of them, those
 * with a given status, or a single one by id. Which constructor was used decides the path. A reply
 * with a "data" array becomes a list of Session, and any other reply is mapped by Gson onto one
 * Session.
 */
package com.lorsalia.whitelabel.carsharing.task.colonnine;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.model.colonnine.Session;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargingViewsTask extends AuthenticatedRequestTask {

    /**
     * The defaults "" and 0 mean "not given". Each constructor sets only one of the two fields.
     */
    private String status = "";
    private int sessionId = 0;

    public ChargingViewsTask(PendingIntent pendingIntent, Context context, String status) {
        super(pendingIntent, context);
        this.status = status;
    }

    public ChargingViewsTask(PendingIntent pendingIntent, Context context, int sessionId) {
        super(pendingIntent, context);
        this.sessionId = sessionId;
    }

    @Override
    public String getBodyParameters() {
        return null;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getRequestPath() {

        // A non-empty status wins over sessionId. TextUtils.isEmpty treats a null status as empty.
        // For example, sessionId 15 gives .../personal/sessions/15, and status "X" gives
        // .../personal/sessions?status=X.
        if(TextUtils.isEmpty(status)){

            if(sessionId != 0){
                return "users/self/chargepoints/connectors/personal/sessions/"+sessionId;
            }else{
                return "users/self/chargepoints/connectors/personal/sessions";
            }
        }else{
            return  "users/self/chargepoints/connectors/personal/sessions".concat("?status=").concat(status);
        }

    }

    @Override
    public Serializable decodeResponse(JSONObject jsonObject) {

        Log.d("MYDEBUG", "ChargingViewsTask JSON: " + jsonObject);

        // A "data" array means a session list, otherwise a single session
        if(jsonObject.has("data")){
            List<Session> sessionList = new ArrayList<>();

            // A JSONException midway keeps the sessions parsed so far in the returned list.
            try {
                JSONArray dataArray = (JSONArray) jsonObject.get("data");
                for (int i = 0; i < dataArray.length(); i++)
                    sessionList.add(new Session((JSONObject) dataArray.get(i)));
            } catch (JSONException e) {
                DebugLog.error("***", e.getMessage());
            }

            return (Serializable)sessionList;
        }else{

            // Without a "data" key, the whole object is taken as a single session, which is the
            // reply shape that the by-id path leads to.
            return new Gson().fromJson(jsonObject.toString(),Session.class);
        }
    }

    @Override
    protected boolean hasToManageStato() {
        return true;
    }
}
