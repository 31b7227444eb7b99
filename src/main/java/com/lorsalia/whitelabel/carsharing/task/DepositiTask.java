/*
 * Fetches the list of depots with an authenticated GET to depositi and turns each element of the
 * reply's data array into a Deposito. The protected no-argument constructor builds the task with a
 * null intent and context. The public constructor takes the result intent and context that the
 * base class uses.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.model.Deposito;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task che contatta il server per ottenere l'elenco dei depositi.
 */
public class DepositiTask extends AuthenticatedRequestTask {

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        final ArrayList<Deposito> response = new ArrayList<Deposito>();

        try {
            // A missing data key throws JSONException; the catch logs it and returns the list as
            // built so far, empty or partial, rather than null.
            final JSONArray dati = (JSONArray) json.get("data");

            for (int i = 0; i < dati.length(); i++) {
                response.add(new Deposito((JSONObject) dati.get(i)));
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
        return null;
    }

    @Override
    public String getRequestPath() {
        return "depositi";
    }

    @Override
    protected boolean hasToManageStato() {
        return true;
    }

    @Override
    public String getBodyParameters() {
        return null;
    }

    protected DepositiTask() {
        super(null, null);
    }

    public DepositiTask(final PendingIntent pendingResult, final Context context) {
        super(pendingResult, context);
    }

}
