/*
 * Changes the account password with a PUT to "accounts/self/password", sending the new and old
 * values as a JSON body; the reply is not decoded.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordTask extends AuthenticatedRequestTask
{

	private String nuovaPassword;
	private String vecchiaPassword;

	public ChangePasswordTask(String vecchiaPassword, String nuovaPassword, PendingIntent pendingIntent, Context context)
	{
		super(pendingIntent, context);

		this.vecchiaPassword = vecchiaPassword;
		this.nuovaPassword = nuovaPassword;
	}

	@Override
	protected boolean hasToManageStato()
	{
		return false;
	}

	@Override
	public String getBodyParameters()
	{
		String json = "";

		Map<String, String> parameters = new HashMap<String, String>();
		// The new password goes under "value" and the old one under "oldValue".
		parameters.put("value", this.nuovaPassword);
		parameters.put("oldValue", this.vecchiaPassword);

		json = new JSONObject(parameters).toString();

		return json;
	}

	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.PUT;
	}

	@Override
	public Map<String, String> getRequestParameters()
	{
		// Nothing goes in the query string; all data travels in the body.
		return new HashMap<String, String>();
	}

	@Override
	public Serializable decodeResponse(JSONObject response)
	{
		// Returns null for any response, so no result data reaches the caller from this method.
		return null;
	}

	@Override
	public String getRequestPath()
	{
		return "accounts/self/password";
	}
}
