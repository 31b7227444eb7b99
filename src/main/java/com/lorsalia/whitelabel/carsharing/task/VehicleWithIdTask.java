/*
 * A GET request for one vehicle at vehicles/ plus the given id that decodes the whole response
 * object into a single Veicolo. Cancellation unregisters taskAgent's receiver when one is set.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleWithIdTask extends GetRequestTask {
	
	private String idVehicle;

	public VehicleWithIdTask(PendingIntent pendingIntent, Context context, final String idVehicle) {
		super(pendingIntent, context);
		this.idVehicle=idVehicle;
    }

	@Override
	public Serializable decodeResponse(JSONObject result) {
		
		Veicolo veic = null;
    	
    	try {
    		// Unlike the list tasks, the response root itself is the vehicle, and a JSONException
    		// leaves veic null, so callers can receive null.
    		veic = new Veicolo(result);	
    	} catch (JSONException e) {
    		DebugLog.error("***", e.getMessage());
        }
    	
    	return veic;
	}

	@Override
    protected void onCancelled() {
		if(taskAgent != null)
    		taskAgent.unregisterReceiver();
    }

	@Override
	public Map<String, String> getRequestParameters() {
		return null;
	}

	@Override
	public String getRequestPath() {
		return "vehicles/"+idVehicle;
	};

}
