/*
 * Fetches the Fiat model configuration anonymously with a GET to fiatworld/configurazione and
 * builds a ModelloFiat from each object in the reply's data array. Only the result intent and
 * context are needed, because the path is fixed and no parameters or body are sent.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.model.ModelloFiat;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task che contatta il server per ottenere la configurazione dei modelli Fiat.
 */
public class FiatWorldTask extends AnonymousRequestTask {

    public FiatWorldTask(final PendingIntent pendingResult, final Context context) {
        super(pendingResult, context);
    }

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        final ArrayList<ModelloFiat> response = new ArrayList<ModelloFiat>();

        try {
            // On JSONException the error is logged and the models read so far are returned, so a
            // reply without data gives an empty list.
            final JSONArray dati = (JSONArray) json.get("data");

            for (int i = 0; i < dati.length(); i++) {
                final ModelloFiat m = new ModelloFiat((JSONObject) dati.get(i));
                response.add(m);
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
        return "fiatworld/configurazione";
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }

    @Override
    public String getBodyParameters() {
        return null;
    }

}
