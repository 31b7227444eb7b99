/*
 * Lists the signed-in user's invoices with an authenticated GET to users/self/invoices. Each
 * element of the reply's data array is turned back into a string and parsed by Gson into an
 * Invoices object. The resulting list is the task result.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.Invoices;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task che contatta il server per ottenere la lista delle fatture associate all'utente collegato
 * al sistema di carsharing.
 */
public class FattureTask extends AuthenticatedRequestTask {

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        final ArrayList<Invoices> response = new ArrayList<Invoices>();
        try {
            // The list is filled in order; if any element fails, both catches log the error and
            // return the invoices parsed before it, so the result is never null.
            final JSONArray dati = (JSONArray) json.get("data");
            for (int i = 0; i < dati.length(); i++) {
                // A new Gson is created for each element, and toString hands Gson each element as
                // a standalone JSON text.
                final Gson m = new Gson();
                final Invoices f = m.fromJson(dati.get(i).toString(), Invoices.class);
                response.add(f);
            }
        }
        catch (final JSONException e) {
            DebugLog.error("***", e.getMessage());

        }
        catch (final Exception e) {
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
        return "users/self/invoices";
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }

    @Override
    public String getBodyParameters() {
        return null;
    }

    protected FattureTask() {
        super(null, null);
    }

    public FattureTask(final PendingIntent pendingResult, final Context context) {
        super(pendingResult, context);
    }

}
