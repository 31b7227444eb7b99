/*
 * Loads the company settings with a GET to "company_settings" and maps the whole response onto
 * ContextApp with Gson. No body or query parameters are sent.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ContextTask extends AuthenticatedRequestTask
{

	public ContextTask(PendingIntent pendingIntent, Context context) {
		super(pendingIntent, context);
	}

	@Override
	public Serializable decodeResponse(JSONObject response)
	{
		ContextApp contextApp = null;

		try
		{
			Gson mapper = new Gson();


			// The entire response object is mapped, not a "data" element as in the list requests.
			contextApp = mapper.fromJson(response.toString(), ContextApp.class);
		}
		catch (Exception e)
		{
			// Any exception during mapping is logged and turned into a null result.
			DebugLog.error("***", e.getMessage());
			return null;
		}

		return contextApp;
	}

	@Override
	protected boolean hasToManageStato() {
		return false;
	}

	@Override
	protected HttpMethod getHttpMethod() {
		return HttpMethod.GET;
	}

	@Override
	public String getBodyParameters()
	{
		return null;
	}

	@Override
	public Map<String, String> getRequestParameters()
	{
		return null;
	}

	@Override
	public String getRequestPath() {
		return "company_settings";
	}
}
