/*
 * Sends an authenticated POST for the pickup identified by idNoleggio. The targa goes as a request
 * parameter and there is no body. The decoded result is null, so callers read only success and
 * message.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnnullaPickupTargaTask extends AuthenticatedRequestTask {
    private Long idNoleggio;
    private String targa;

    protected HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    public AnnullaPickupTargaTask(String targa, Long idNoleggio, PendingIntent pIntent, Context context) {
        super(pIntent, context);
        this.idNoleggio = idNoleggio;
        this.targa = targa;
    }

    /**
     * For idNoleggio 42 this gives "pickup/42/annulla/targa". A null id is concatenated as the
     * text "null".
     */
    public String getRequestPath() {
        return "pickup/" + this.idNoleggio + "/annulla/targa";
    }

    public Map<String, String> getRequestParameters() {
        HashMap<String, String> map = new HashMap();
        map.put("targa", this.targa);
        return map;
    }

    public String getBodyParameters() {
        return null;
    }

    public Serializable decodeResponse(JSONObject response) {
        return null;
    }

    protected boolean hasToManageStato() {
        return false;
    }
}
