/*
 * Fetches the current user's bike rentals filtered by a state string and decodes the response's
 * "data" element into a list with Gson. The filter is fixed at construction and placed in the
 * request path, and the request is a GET with no body.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeBookingList extends AuthenticatedRequestTask {

    /**
     * Appended to the query string by plain concatenation, so it is sent exactly as given.
     */
    private final String state;

    public BikeBookingList(PendingIntent pendingIntent,
                       Context context,
                       String state) {


        super(pendingIntent, context);
        this.state = state;
    }

    @Override
    public Serializable decodeResponse(JSONObject response) {

        try {
            BikeBookingListTypeToken map = new BikeBookingListTypeToken(this);
            Type type = map.getType();
            // JSONObject.get throws JSONException when "data" is absent, which leads to the null
            // return below; a JSON null value becomes the text "null", which Gson decodes to null.
            String data = ((JSONObject)response).get("data").toString();

            return (ArrayList) new Gson().fromJson(data, type);
        } catch (JsonSyntaxException jme) {
            jme.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Map<String, String> getRequestParameters()
    {
        Map<String, String> parameters = new HashMap<String, String>();

        return parameters;
    }

    @Override
    public String getBodyParameters()
    {
        return null;
    }

    @Override
    public String getRequestPath()
    {

        // The state filter is in the path, which is why the parameter map stays empty.
        return "users/self/bikes/rentals?state=" + state;
    }

    @Override
    protected boolean hasToManageStato()
    {
        return false;
    }
}
