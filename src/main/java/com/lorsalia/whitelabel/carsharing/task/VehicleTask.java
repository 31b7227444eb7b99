/*
 * A GET request for vehicles/availables that turns the response's data array into a list of
 * Veicolo objects. The LoginInterceptor passed in goes to GetRequestTask and is reached again
 * through the inherited taskAgent field, whose receiver is unregistered when the task is
 * cancelled.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//TODO I RISULTATI OTTENUTI COME SONO GESTITI???
public class VehicleTask extends GetRequestTask {

	public VehicleTask(PendingIntent pendingIntent, Context context, LoginInterceptor taskAgent) {
		super(pendingIntent, context, taskAgent);
    }

	@Override
	public Serializable decodeResponse(JSONObject result) {
		
		ArrayList<Veicolo> arrayVeicoli= new ArrayList<Veicolo>();
    	
    	try {
    		// Any JSONException, such as a missing data key, stops the loop, and the vehicles
    		// parsed so far are still returned. A returned result is therefore never null, but it
    		// may be partial or empty.
    		JSONArray listaVeicoli= (JSONArray) result.get("data");
    		
    		for (int helpVeicolo = 0; helpVeicolo < listaVeicoli.length(); helpVeicolo ++) {
				JSONObject nuovoVeicolo = (JSONObject) listaVeicoli.get(helpVeicolo);
				arrayVeicoli.add(new Veicolo(nuovoVeicolo));
			}
    		
    	} catch (JSONException e) {
    		DebugLog.error("***", e.getMessage());
        }
    	
    	return arrayVeicoli;
	}

	@Override
    protected void onCancelled() {
		// taskAgent may be null, so the check keeps unregisterReceiver from being called on it.
		if(taskAgent != null)
    		taskAgent.unregisterReceiver();
    }

	@Override
	public Map<String, String> getRequestParameters() {
		return null;
	}

	@Override
	public String getRequestPath() {
		return "vehicles/availables";
	};

}
