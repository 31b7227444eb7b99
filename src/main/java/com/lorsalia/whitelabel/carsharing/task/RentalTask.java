/*
 * Reads rentals or submits a rental action through one endpoint family, choosing between a list
 * GET, a single-rental GET and a POST carrying position and vehicle identifier. The constructor
 * that is used fixes rentalId and method, and every request-building override branches on those
 * two fields: rentalId -1 selects the collection path, and method selects verb, body and query. A
 * list GET is decoded from the "data" array into RentalDetail objects; any other reply is handed
 * to ProxyRestDatabase.saveResponse and parsed as a single RentalDetail.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalTask extends AuthenticatedRequestTask {

    /**
     * GET for one rental; the id goes into the path as users/self/rentals/{id}.
     */
    public RentalTask(android.app.PendingIntent pIntent, Context context, long rentalId) {
        super(pIntent, context);
        this.rentalId = rentalId;
        method = RentalHttpMethod.GET;
    }

    /**
     * GET without an id; -1 marks the list request, which also adds the query parameter
     * state=CLOSED.
     */
    public RentalTask(android.app.PendingIntent pIntent, Context context) {
        super(pIntent, context);
        rentalId = -1;
        method = RentalHttpMethod.GET;
    }

    /**
     * POST to the collection path; currentLoc must not be null because its accuracy and
     * coordinates are read at once, and isQrCode must not be null because it is unboxed.
     */
    public RentalTask(android.app.PendingIntent pIntent, Context context, String state, Location currentLoc, String _qrCode, Boolean isQrCode) {
        super(pIntent, context);
        rentalId = -1;
        method = RentalHttpMethod.POST;
        initLocalVariable(state, currentLoc, isQrCode, _qrCode);
    }

    /**
     * Internal verb choice, translated to the webservice HttpMethod in getHttpMethod.
     */
    enum RentalHttpMethod
    {
        GET, POST, PUT
    }
    /**
     * For a POST only one of plate and qrCode is filled; the other stays null.
     */
    private String plate = null;
    private String qrCode = null;
    private double longitude;
    private double latitude;
    private float accuracy;
    private long rentalId;
    private String state;
    private RentalHttpMethod method;

    private void initLocalVariable(String _state, Location currentLoc, Boolean isQrCode, String _qrCode) {

        state = _state;
        accuracy = currentLoc.getAccuracy();
        longitude = currentLoc.getLongitude();
        latitude = currentLoc.getLatitude();

        // One argument fills either field: with isQrCode false the given string becomes the plate,
        // with true it becomes the QR code.
        if(isQrCode)
            qrCode = _qrCode;
        else
            plate = _qrCode;
    }

    @Override
    public Serializable decodeResponse(JSONObject json) {

        // without a rental id a GET returns the list of rentals
        if(rentalId == -1 && method == RentalHttpMethod.GET) {
            JSONArray data = null;
            List<RentalDetail> rentals = new ArrayList<RentalDetail>();

            try{
                // If "data" is missing the JSONException is logged and the empty list is returned
                // rather than null.
                data = (JSONArray)json.get("data");
                for(int i=0; i<data.length(); i++){
                    RentalDetail element = new Gson().fromJson(data.get(i).toString(), RentalDetail.class);
                    rentals.add(element);
                }
            } catch(JSONException e){
                DebugLog.error("***", e.getMessage());
            }
            return (Serializable) rentals;
        }

        // Single-rental GET and POST replies are passed to ProxyRestDatabase.saveResponse under
        // the key "RENTAL_DETAIL" before parsing, even when parsing later fails.
        ProxyRestDatabase.saveResponse(context, json, "RENTAL_DETAIL");
        RentalDetail theRental = null;

        DebugLog.error("CarSharing", "StatoNoleggioRT json: " + json.toString());

        try {
            theRental = new Gson().fromJson(json.toString(), RentalDetail.class);
        }
        catch(Exception e) {
            DebugLog.error("***", e.getMessage());
        }
        DebugLog.error("CarSharing", "StatoNoleggioRT: " + theRental);
        return theRental;
    }

    @Override
    public String getBodyParameters() {
        // GET requests carry no body; a POST sends a JSON object built from the fields set by
        // initLocalVariable.
        if(method == RentalHttpMethod.GET)
            return null;

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("plate", plate);
        params.put("qrCode", qrCode);
        params.put("state", state);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("accuracy", accuracy);
        JSONObject jsonParam = new JSONObject(params);

        return jsonParam.toString();
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        switch(method)
        {
            case GET: return HttpMethod.GET;
            case POST: return HttpMethod.POST;
            case PUT: return HttpMethod.PUT;
            default: return HttpMethod.GET;
        }
    }

    @Override
    public Map<String, String> getRequestParameters() {
        Map<String, String> map = null;
        // Only the list GET filters by state CLOSED; the single GET and the POST send no query
        // parameters.
        if(rentalId == -1 && method == RentalHttpMethod.GET) {
            map = new HashMap<String, String>();
            map.put("state", "CLOSED");
            return map;
        }
        else
            return null;
    }

    @Override
    public String getRequestPath() {
        // The POST constructor also sets rentalId to -1, so it targets users/self/rentals.
        if(rentalId == -1)
            return "users/self/rentals";
        else
            return "users/self/rentals/"+rentalId;
    }

}
