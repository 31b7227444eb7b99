/*
 * Retrieves the vehicle tied to a rental with an authenticated GET to noleggio/{id}/veicolo and
 * decodes every object in the reply's data array into a Veicolo. The result is an ArrayList of
 * Veicolo even though a single rental is queried. Query parameters are an empty map and no body is
 * sent.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task utilizzato per recuperare il veicolo associato ad un noleggio dall'id corrispondente.
 */
public class DettaglioVeicoloNoleggioTask extends AuthenticatedRequestTask {

    /**
     * Rental id from the public constructor; null when the protected no-argument constructor is
     * used.
     */
    private Long idNoleggio;

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        final ArrayList<Veicolo> response = new ArrayList<Veicolo>();

        try {
            // On JSONException the error is logged and the list built so far is returned, so a
            // reply with no data key yields an empty list.
            final JSONArray dati = (JSONArray) json.get("data");

            for (int i = 0; i < dati.length(); i++) {
                response.add(new Veicolo((JSONObject) dati.get(i)));
            }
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
        // For idNoleggio 9 the path is noleggio/9/veicolo.
        return "noleggio/" + idNoleggio + "/veicolo";
    }

    @Override
    public String getBodyParameters() {
        return null;
    }

    @Override
    protected boolean hasToManageStato() {
        return true;
    }

    protected DettaglioVeicoloNoleggioTask() {
        super(null, null);
    }

    public DettaglioVeicoloNoleggioTask(final PendingIntent pendingResult, final Context context, final Long idNoleggio) {
        super(pendingResult, context);
        this.idNoleggio = idNoleggio;
    }

}
