/*
 * Loads the rental history with an authenticated GET to noleggi/, limiting it with a "last" query
 * parameter taken from the integer resource fifteen_minutes. Each element of the reply's "data"
 * array becomes a RentalRecord, and the list is returned as the result data, empty when "data" is
 * missing. hasToManageStato returns true.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalRecord;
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

public class StoricoNoleggiTask extends AuthenticatedRequestTask{

    /**
     * Passes null intent and context; getRequestParameters reads resources from context, so an
     * instance made this way cannot build its query.
     */
    protected StoricoNoleggiTask(){
        super(null, null);
    }

    public StoricoNoleggiTask(final PendingIntent pendingResult, final Context context) {
        super(pendingResult, context);
    }

    @Override
    protected HttpMethod getHttpMethod() {
    	return HttpMethod.GET;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        Map<String, String> map = new HashMap<String, String>();

        // The resource integer is sent as its decimal string.
        map.put("last", Integer.toString(context.getResources().getInteger(R.integer.fifteen_minutes)));

    	return map;
    }

    @Override
    public Serializable decodeResponse(JSONObject json) {
    	JSONArray data = null;
        List<RentalRecord> rentals = new ArrayList<RentalRecord>();
        
        try{
            // A missing "data" is logged and the empty list is returned; an element that is not an
            // object throws ClassCastException, which this catch does not handle.
            data = (JSONArray)json.get("data");
            for(int i=0; i<data.length(); i++){            	 
            	// Every record receives the same fixed second argument rather than a value taken
            	// from the item.
            	RentalRecord element = new RentalRecord((JSONObject)data.get(i), "user@mail.example");
                rentals.add(element);
            }
        } catch(JSONException e){
            DebugLog.error("***", e.getMessage());
        }
        return (Serializable) rentals;
    }

    @Override
    public String getBodyParameters() {
    	return null;
    }

    @Override
    public String getRequestPath() {
        return "noleggi"+"/";
    }

    @Override
    protected boolean hasToManageStato() {
        return true;
    }
}
