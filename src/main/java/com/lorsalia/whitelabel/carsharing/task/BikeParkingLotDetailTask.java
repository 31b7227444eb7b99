/*
 * Loads the details of one bike parking lot by id and maps the whole response onto
 * BikeDepositDetails with Gson. The HTTP method comes from GetRequestTask, so only the path, the
 * id and the decoding are set here.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.BikeDepositDetails;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class BikeParkingLotDetailTask extends GetRequestTask {

    private long id;

    private final String PATH = "users/self/bikes/parking_lots/";


    public BikeParkingLotDetailTask(PendingIntent pendingIntent, Context context, long id)
    {
        super(pendingIntent, context);
        this.id = id;
    }

    @Override
    public Serializable decodeResponse(JSONObject response) {


        Log.i("details", response.toString());

        // Starting from an empty instance means a JsonSyntaxException yields an empty
        // BikeDepositDetails rather than null.
        BikeDepositDetails remReport = new BikeDepositDetails();

        try {
            remReport = new Gson().fromJson(response.toString(), BikeDepositDetails.class);
        } catch (JsonSyntaxException jme) {
            jme.printStackTrace();
        }
        return remReport;
    }

    @Override
    public String getRequestPath()
    {
        // The id is appended after the trailing slash, e.g. id 42 gives
        // "users/self/bikes/parking_lots/42".
        return PATH+this.id;
    }

    @Override
    public Map<String, String> getRequestParameters()
    {
        return null;
    }
}
