/*
 * An authenticated GET on vehicles that parses the data array into a list of Veicolo objects and
 * sends no body or query parameters. Unlike VehicleTask, it extends AuthenticatedRequestTask
 * directly and answers true from hasToManageStato.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclesTask extends AuthenticatedRequestTask {
	
	/**
	 * Leaves both the pending intent and the context null, and only subclasses can call it.
	 */
	protected VehiclesTask() {
		super(null, null);
	}

	public VehiclesTask(final PendingIntent pendingResult, final Context context) {
		super(pendingResult, context);
	}

	@Override
	public Serializable decodeResponse(JSONObject result) {
		ArrayList<Veicolo> arrayVeicoli= new ArrayList<Veicolo>();
    	try {
    		// As in VehicleTask, a JSONException ends parsing early and returns the vehicles added
    		// so far, for example an empty list when data is absent.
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
	protected HttpMethod getHttpMethod() {
		return HttpMethod.GET;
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
	public String getRequestPath() {
		return "vehicles";
	};

	@Override
	protected boolean hasToManageStato() {
		return true;
	}
}
