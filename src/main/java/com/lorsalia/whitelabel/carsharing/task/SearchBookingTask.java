/*
 * Searches booking solutions by POSTing the criteria object, serialized with Gson, to
 * soluzioni/ricerca, with no query parameters. The reply's "data" object is mapped back into a
 * SearchBooking with Gson and returned as the result data, or null when "data" is missing.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.SearchBooking;
import com.lorsalia.whitelabel.carsharing.model.SearchSolutionCriteria;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBookingTask extends AuthenticatedRequestTask {

    private SearchSolutionCriteria solutionCriteria;

    public SearchBookingTask(android.app.PendingIntent pIntent, Context context, SearchSolutionCriteria solutionCriteria) {
        super(pIntent, context);
        this.solutionCriteria = solutionCriteria;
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
        return "soluzioni/ricerca";
    }

    @Override
    public Serializable decodeResponse(JSONObject json) {
        JSONObject jsonData = null;
        SearchBooking searchBooking = null;
        try{
            // A missing "data" is logged and null is returned; Gson errors are not JSONException,
            // so they propagate out of decodeResponse, which runs inside onDone.
            jsonData = json.getJSONObject("data");
            searchBooking = new Gson().fromJson(jsonData.toString(), SearchBooking.class);
        } catch(JSONException e){
            DebugLog.error("***", e.getMessage());
        }
        return searchBooking;
    }

    @Override
    public String getBodyParameters() {
        // Gson's default naming makes the JSON keys the field names of SearchSolutionCriteria;
        // null criteria serialize to the text "null".
        return new Gson().toJson(solutionCriteria);
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }
}
