/*
 * Fetches the current user's open bookings, stores the raw reply through ProxyRestDatabase under
 * "BOOKING_LIST" and decodes its "data" element into a list with Gson. It works like the bike
 * rental list request apart from that storage step and its fixed filter.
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

public class BookingListTask extends AuthenticatedRequestTask {

    public BookingListTask(PendingIntent pendingIntent,
                               Context context) {

        super(pendingIntent, context);

    }

    @Override
    public Serializable decodeResponse(JSONObject response) {

        // This runs before the try block, so the response is stored even when decoding later fails
        // and null is returned.
        ProxyRestDatabase.saveResponse(context, response, "BOOKING_LIST");


        try {

            BookingListTypeToken map = new BookingListTypeToken(this);
            Type type = map.getType();

            // A missing "data" key throws JSONException and leads to the null return.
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

        // The OPEN filter is fixed in the query string, which is why the parameter map stays
        // empty.
        return "users/self/bookings?query=state==OPEN";
    }

    @Override
    protected boolean hasToManageStato()
    {
        return false;
    }
}
