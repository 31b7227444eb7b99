/*
 * Posts a bike pickup for a given parking lot and bike, sending both ids as a Gson-serialized
 * BikePickupBean and decoding the reply into another BikePickupBean.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.BikePickupBean;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeConfermaPickupTask extends AuthenticatedRequestTask {

    /**
     * Rebuilt from the two ids on every getBodyParameters call; nothing else in this class reads
     * it.
     */
    private BikePickupBean output;
    private Integer parkingLotId;
    private Integer bikeId;

    public BikeConfermaPickupTask(PendingIntent pendingIntent,
                               Context context,
                                 Integer parkingLotId,
                                 Integer bikeId) {


        super(pendingIntent, context);
        this.parkingLotId = parkingLotId;
        this.bikeId = bikeId;
    }

    @Override
    public Serializable decodeResponse(JSONObject response) {

        BikePickupBean obj = null;

        try {
            // The bean's JSONObject constructor does the field mapping; if it throws
            // JSONException, the error is logged and null is returned.
            obj = new BikePickupBean(response);
        } catch (JSONException e) {
            DebugLog.error("***", e.getMessage());
        }

        return obj;
    }


    @Override
    public String getBodyParameters()
    {
        // A fresh bean is built on each call, so the body always carries the ids given to the
        // constructor.
        output = new BikePickupBean(parkingLotId, bikeId);

        return new Gson().toJson(this.output);
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, String> getRequestParameters()
    {
        return null;
    }


    @Override
    public String getRequestPath()
    {
        return "users/self/bikes/rentals/pickup";
    }

    @Override
    protected boolean hasToManageStato()
    {
        return false;
    }

}
