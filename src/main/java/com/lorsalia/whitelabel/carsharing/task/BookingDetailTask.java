/*
 * Fetches one booking by id, stores the raw reply through ProxyRestDatabase under the key
 * "BOOKING_DETAIL", then maps it onto PollerBooking with Gson. It uses GET with no body and no
 * query parameters.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.model.PollerBooking;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class BookingDetailTask extends AuthenticatedRequestTask
{

    private Long idBooking;

    public BookingDetailTask(Long idBooking, PendingIntent pendingIntent, Context context) {


        super(pendingIntent, context);
        this.idBooking = idBooking;
    }

    @Override
    public Serializable decodeResponse(JSONObject response) {
        PollerBooking obj = null;

        // Saving happens before decoding, so the stored copy exists even if the mapping fails.
        ProxyRestDatabase.saveResponse(context, response, "BOOKING_DETAIL");
        DebugLog.error("JSON DETTAGLIO BOOKING",response.toString());
        // There is no catch here, so a Gson mapping error propagates out of decodeResponse instead
        // of producing null.
        Gson mapper = new Gson();

        // the single booking is wrapped so that it maps onto PollerBooking's "data" field
        obj = mapper.fromJson("{\"data\":"+response.toString()+"}",PollerBooking.class);



        return obj;
    }


    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getRequestPath() {
        // E.g. idBooking 7 gives "users/self/bookings/7".
        return "users/self/bookings/" + this.idBooking;
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }

    @Override
    public String getBodyParameters() {
        return null;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }
}
