/*
 * Creates a new booking or modifies an existing one by POSTing the Gson-serialized Solution; the
 * booking id given at construction fixes which path is used.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.Solution;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateBookingTask extends AuthenticatedRequestTask
{
	/**
	 * Default for a new booking; the constructor always overwrites it.
	 */
	private String requestPath = "prenotazioni/";

	private Solution solution;
	private Long id;

	public CreateBookingTask(PendingIntent pendingIntent, Context context, Solution solution, Long id)
	{
		super(pendingIntent, context);
		this.solution = solution;
		this.id = id;

		// an id above 0 means an existing booking is being modified (the booking form holds 0 for a new one)
		requestPath = id==null || id <= 0 ? "prenotazioni/" : "prenotazioni/modifica/"+id;
	}

	@Override
	public Serializable decodeResponse(JSONObject response)
	{
		// Returns the path instead of anything from the reply, e.g. id 15 gives
		// "prenotazioni/modifica/15" and null or 0 gives "prenotazioni/", so a modification can be
		// told apart from a creation.
		return requestPath;
	}

	@Override
	protected boolean hasToManageStato() {
		return false;
	}

	@Override
	public String getBodyParameters() {
		return new Gson().toJson(this.solution);
	}

	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.POST;
	}

	@Override
	public Map<String, String> getRequestParameters() {
		Map<String, String> parameters = new HashMap<String, String>();

		return parameters;
	}

	@Override
	public String getRequestPath()
	{
		return requestPath ;
	}
}
