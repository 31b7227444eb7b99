/*
 * Requests the general report mail with an authenticated GET to storicoNoleggi/reportMail, with no
 * id, body or query. decodeResponse returns null, so a successful reply reaches the caller only as
 * the success flag; hasToManageStato returns true.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ReportMailTask extends AuthenticatedRequestTask {

	/**
	 * Passes null intent and context to the superclass.
	 */
	protected ReportMailTask(){
		super(null, null);
	}

	public ReportMailTask(final PendingIntent pendingResult, final Context context) {
		super(pendingResult, context);
	}
	
    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }
    
    @Override
    public String getRequestPath() {
        return "storicoNoleggi/reportMail";
    }

	@Override
	public Serializable decodeResponse(JSONObject json) {
		
		return null;
	}

	@Override
	public Map<String, String> getRequestParameters() {
		return null;
	}

	@Override
	public String getBodyParameters() {
		return null;
	}

	@Override
	protected boolean hasToManageStato() {
		return true;
	}
}
