/*
 * Loads one rental's details with an authenticated GET to noleggio/{id}/dettaglio and wraps the
 * reply's data object in a RentalDetailInfo. Query parameters are an empty map rather than null,
 * and no body is sent.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.RentalDetailInfo;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task che contatta il server per ottenere i dettagli di un noleggio.
 */
public class DettaglioNoleggioTask extends AuthenticatedRequestTask {

    /**
     * Set only by the public constructor; the protected no-argument constructor leaves it null.
     */
    private Long idNoleggio;

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        RentalDetailInfo response = null;

        try {
            // If data is absent or is not an object, getJSONObject throws, the error is logged and
            // null is returned.
            response = new RentalDetailInfo(json.getJSONObject("data"));
        }
        catch (final JSONException e) {
            DebugLog.error("***", e.getMessage());
        }

        return response;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return new HashMap<String, String>();
    }

    @Override
    public String getRequestPath() {
        // For idNoleggio 9 this gives noleggio/9/dettaglio.
        return "noleggio/" + idNoleggio + "/dettaglio";
    }

    @Override
    public String getBodyParameters() {
        return null;
    }

    @Override
    protected boolean hasToManageStato() {
        return true;
    }

    protected DettaglioNoleggioTask() {
        super(null, null);
    }

    public DettaglioNoleggioTask(final PendingIntent pendingResult, final Context context, final Long idNoleggio) {
        super(pendingResult, context);
        this.idNoleggio = idNoleggio;
    }

}
