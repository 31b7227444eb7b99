/*
 * Fetches one rental's details with an authenticated GET and turns the JSON reply into a
 * RentalDetail through Gson. The request path is chosen when it is built, from the active view
 * held by RentalAppState, so a rental opened from the booking screen is addressed under its
 * booking. No body and no query parameters are sent.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.content.Context;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class RentalDetailTask extends AuthenticatedRequestTask {

    /**
     * Both ids are concatenated into the path as they stand, so a null id appears as the text
     * "null" in the URL.
     */
    private Long idRental;
    private Long idBooking;

    public RentalDetailTask(Long idRental, Long idBooking, android.app.PendingIntent pIntent, Context context) {
        super(pIntent, context);
        this.idRental = idRental;
        this.idBooking = idBooking;
    }

    @Override
    public String getBodyParameters() {
        return null;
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
        // With the active view "BOOKING_CAR", booking 12 and rental 7 give
        // users/self/bookings/12/rentals/7; any other view gives users/self/rentals/7 and ignores
        // idBooking.
        if("BOOKING_CAR".equals(RentalAppState.getInstance(context).getActiveAppView()))
            return "users/self/bookings/"+this.idBooking+"/rentals/"+this.idRental;
        else
            return "users/self/rentals/"+this.idRental;
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }

    @Override
    public Serializable decodeResponse(JSONObject json) {

        RentalDetail theRental = null;
        DebugLog.error("JSON DETTAGLIO Rental", json.toString());
        // A parse failure is printed and leaves theRental null, which then becomes the "data"
        // extra sent by onDone.
        try {
            theRental = new Gson().fromJson(json.toString(), RentalDetail.class);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        DebugLog.error("CarSharing", "StatoNoleggioRDT: " + theRental);

        return theRental;
    }


}
