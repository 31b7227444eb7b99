/*
 * Describes an authenticated DELETE of one booking at users/self/bookings/ followed by the id. It
 * sends no body or query parameters, yields no decoded result and answers false from
 * hasToManageStato.
 */
package com.lorsalia.whitelabel.carsharing.task.B2B;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class B2B_DeleteBookingTask extends AuthenticatedRequestTask {
	
	private Long id;
	
	public B2B_DeleteBookingTask(PendingIntent pendingIntent, Context context, Long id) {
		super(pendingIntent, context);
		this.id=id;
	}

	@Override
	protected HttpMethod getHttpMethod() {
		return HttpMethod.DELETE;
	}

	@Override
	public Serializable decodeResponse(JSONObject result) {
		return null;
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
		// An id of 42 gives users/self/bookings/42, while a null id is concatenated as the text
		// null.
		return "users/self/bookings/"+id;
	}

	@Override
	protected boolean hasToManageStato() {
		return false;
	};
}
