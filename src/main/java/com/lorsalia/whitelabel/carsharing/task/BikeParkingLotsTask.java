/*
 * Retrieves all bike parking lots for the current user and turns each element of the response's
 * "data" array into a BikeParkingLot. Cancelling the task releases the inherited agent's receiver.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BikeParkingLotsTask extends GetRequestTask {




    public BikeParkingLotsTask(PendingIntent pendingIntent, Context context)
    {
        super(pendingIntent, context);

    }

    @Override
    public Serializable decodeResponse(JSONObject response) {

        Log.d("WEBSERVICE Bike list", response.toString());

        ArrayList<BikeParkingLot> list = new ArrayList<BikeParkingLot>();
        JSONArray array = null;
        // A JSONException from a missing "data" array or from inside the loop is logged, and the
        // list built so far is returned, so the result is empty or partial but never null.
        try
        {
            array = response.getJSONArray("data");

            for (int i = 0; i < array.length(); i++)
            {
                list.add(new BikeParkingLot((JSONObject)array.get(i)));
            }
        }
        catch (JSONException e) {
            DebugLog.error("***", e.getMessage());
        }
        return list;
    }

    @Override
    protected void onCancelled()
    {
        // taskAgent may not be set yet, hence the null check before unregistering.
        if (this.taskAgent != null)
        {
            this.taskAgent.unregisterReceiver();
        }
    }

    @Override
    public String getRequestPath()
    {
        return "users/self/bikes/parking_lots";
    }

    @Override
    public Map<String, String> getRequestParameters()
    {
        return null;
    }
}
