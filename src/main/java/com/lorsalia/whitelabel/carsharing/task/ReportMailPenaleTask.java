/*
 * Requests the report mail for one rental with an authenticated GET to
 * storicoNoleggi/{id}/reportMail. Because decodeResponse returns null, the caller learns only the
 * success flag, with a null "data" extra. hasToManageStato returns true here.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ReportMailPenaleTask extends AuthenticatedRequestTask {
	
	Long idNoleggio;

	/**
	 * Passes null intent and context to the superclass and leaves idNoleggio null, which would put
	 * "null" into the request path.
	 */
	protected ReportMailPenaleTask(){
		super(null, null);
	}

	public ReportMailPenaleTask(final PendingIntent pendingResult, final Context context, final Long idNoleggio) {
		super(pendingResult, context);
		this.idNoleggio = idNoleggio;
	}
	
    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }
    
    @Override
    public String getRequestPath() {
        return "storicoNoleggi/"+idNoleggio+"/reportMail";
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
