/*
 * Reports a delay on one rental to the server as an authenticated POST to noleggi/{id}/ritardo.
 * The body is the Delay model serialised by Gson. No query parameters are sent and decodeResponse
 * always returns null, so the task yields no decoded result.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.Delay;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Task che comunica al server un ritardo sul noleggio indicato.
 */
public class DelayTask extends AuthenticatedRequestTask {

    private Long idNoleggio;
    private Delay ritardo;

    /**
     * Costruttore
     */
    public DelayTask(final PendingIntent pendingResult, final Context context, final Long id,
            final Delay ritardo) {
        super(pendingResult, context);
        this.idNoleggio = id;
        this.ritardo = ritardo;
    }

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        return null;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }

    @Override
    public String getRequestPath() {
        final StringBuilder path = new StringBuilder();
        path.append("noleggi/");
        // With idNoleggio 15 the path built here is noleggi/15/ritardo.
        path.append(idNoleggio);
        path.append("/ritardo");
        return path.toString();
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }

    @Override
    public String getBodyParameters() {
        // Gson serialises the Delay's fields as the JSON body; a null ritardo becomes the literal
        // text null.
        final Gson m = new Gson();
        return m.toJson(ritardo);
    }

}
