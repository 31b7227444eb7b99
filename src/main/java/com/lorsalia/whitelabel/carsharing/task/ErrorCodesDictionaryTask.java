/*
 * Downloads the error-code dictionary with an authenticated GET to the fixed path dictionary/2 and
 * maps the whole reply onto an ErrorCodesDictionary with Gson. The raw JSON is written to the
 * debug log before parsing.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.ErrorCodesDictionary;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Task che recupera il dizionario degli errori
 */
public class ErrorCodesDictionaryTask extends AuthenticatedRequestTask {

    public ErrorCodesDictionaryTask(final PendingIntent pendingResult, final Context context) {
        super(pendingResult, context);
    }

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        ErrorCodesDictionary response = null;
        Log.d("MYDEBUG", "ErrorCodesDictionaryTask JSON: " + json);
        try {
            final Gson m = new Gson();
            // Gson maps the entire reply object rather than a data field; any parse failure is
            // logged and null is returned.
            response = m.fromJson(json.toString(), ErrorCodesDictionary.class);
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
        return "dictionary/2";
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
