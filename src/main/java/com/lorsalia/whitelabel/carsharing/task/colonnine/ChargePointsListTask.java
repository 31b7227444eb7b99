/*
 * Loads the user's charge points from users/self/chargepoints through the GET base task and
 * converts each element of the reply's "data" array into a ChargePoint. The result is a list that
 * may be partial. Cancelling the task unregisters the base task's receiver.
 */
package com.lorsalia.whitelabel.carsharing.task.colonnine;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;
import com.lorsalia.whitelabel.carsharing.task.GetRequestTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargePointsListTask extends GetRequestTask {

    public ChargePointsListTask(PendingIntent pendingIntent, Context context) {
        super(pendingIntent, context);
    }

    @Override
    public Serializable decodeResponse(JSONObject jsonObject) {

        // The list is created before parsing, so a JSONException midway returns the points parsed
        // so far, or an empty list.
        List<ChargePoint> chargePointList = new ArrayList<ChargePoint>();

        try {
            JSONArray dataArray = (JSONArray) jsonObject.get("data");
            for (int i = 0; i < dataArray.length(); i++){
                chargePointList.add(new ChargePoint((JSONObject)dataArray.get(i)));
            }
        } catch (JSONException e) {
            DebugLog.error("***", e.getMessage());
        }



        // The cast holds because ArrayList implements Serializable.
        return (Serializable)chargePointList;
    }


    @Override
    public String getRequestPath() {
        return "users/self/chargepoints";
    }


    @Override
    protected void onCancelled() {

        // Guards against a task whose taskAgent was never set.
        if(taskAgent != null){
            taskAgent.unregisterReceiver();
        }
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }
}
