/*
 * Starts a rental pickup from a scanned QR code with an authenticated call; the path depends on
 * the service type and the method on the current rental state. The body carries the QR code, the
 * device location and state PICKUP. For on-demand cars the reply is parsed into a RentalDetail and
 * copied into the shared RentalAppState, which moves to PICKUP. For booked cars only the new
 * rental id and the server time are returned, in a map. getHttpMethod reads RentalAppState, so the
 * method depends on the state at the time it is called.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.RentalAppState.RentalState;
import com.lorsalia.whitelabel.carsharing.RentalAppState.ServiceType;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task che contatta il server per avviare il pickup del noleggio tramite QR code.
 */
public class InizioPickupQrCodeTask extends AuthenticatedRequestTask {

    private Location location;
    private String qrCodeValue;
    private Long rentalId;
    private Long bookingId;
    private ServiceType appView;
    /**
     * Kept for RentalAppState lookups in decodeResponse and getHttpMethod.
     */
    Context context;

    /**
     * Costruttore
     */
    public InizioPickupQrCodeTask(final String qrCodeValue, final Long rentalId,
            final Location location, final PendingIntent pendingResult, final Context context,
            final ServiceType appView, final Long bookingId) {
        super(pendingResult, context);
        this.context = context;

        this.location = location;
        this.qrCodeValue = qrCodeValue;
        this.appView = appView;
        this.bookingId = bookingId;
        this.rentalId = rentalId;
    }

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        RentalDetail response = null;
        HashMap<String, Long> out = new HashMap<String, Long>();
        // The result's type depends on appView: a RentalDetail for ONDEMAND_CAR, otherwise a
        // HashMap of String to Long.
        switch (appView) {
            
            case ONDEMAND_CAR:
                try {
                    final Gson m = new Gson();
                    response = m.fromJson(json.toString(), RentalDetail.class);
                    RentalAppState.getInstance(context).setRentalDetail(response);
                    // The plate from the reply becomes the rental reference.
                    RentalAppState.getInstance(context).setRentalReference(response.getPlate());
                    RentalAppState.getInstance(context).setRentalState(RentalState.PICKUP);
                    RentalAppState.getInstance(context).setLoginRequired(
                            !TextUtils.isEmpty(response.getActiveChargingSessionConnectorCode()));
                    RentalAppState.getInstance(context).setAuthToken(
                            response.getActiveChargingSessionConnectorCode());

                }
                catch (final Exception e) {
                    // If the parse or a state update fails, the error is logged and the possibly
                    // null response is still returned; only when logging also throws does control
                    // break out and return the empty map.
                    try
                    {
                        DebugLog.error("***", e.getMessage());

                    }
                    catch (Exception e1)
                    {
                        DebugLog.error("***", e1.getMessage());
                        break;
                    }

                }          
                return response;
                
            case BOOKING_CAR:              
                try {
                    // Both values are read as longs; if rentalId is missing, the JSONException
                    // skips serverTime too and the map comes back empty.
                    out.put("rentalId", json.getLong("rentalId"));
                    out.put("serverTime", json.getLong("serverTime"));

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
                
            default:
                // Any other service type returns the empty map.
                break;
        }
        return out;

    }

    @Override
    public String getBodyParameters() {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("qrCode", qrCodeValue);
        params.put("plate", null);
        // Coordinates and accuracy are sent as decimal strings, so a latitude of 45.07 becomes
        // "45.07".
        params.put("latitude", Double.toString(location.getLatitude()));
        params.put("longitude", Double.toString(location.getLongitude()));
        params.put("accuracy", Float.toString(location.getAccuracy()));
        params.put("state", RentalState.PICKUP.toString());

        final JSONObject jObj = new JSONObject(params);
        final String json = jObj.toString();
        return json;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        // PUT is chosen only when the app is in PRE_PICKUP and rentalId is positive. For example,
        // PRE_PICKUP with rentalId 42 gives PUT, while rentalId 0, or any other state, gives POST.
        if (RentalAppState.getInstance(context).getRentalState().equals(RentalState.PRE_PICKUP)
                && rentalId > 0) {
            return HttpMethod.PUT;
        }
        return HttpMethod.POST;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }

    @Override
    public String getRequestPath() {
        StringBuilder path = new StringBuilder("users/self/rentals/");

        switch (appView) {
            case ONDEMAND_CAR:
                // With rentalId 42 the path is users/self/rentals/42; with 0 it stays
                // users/self/rentals/ with its trailing slash.
                if (rentalId > 0) {
                    path.append(rentalId.intValue());
                }
                break;
                
            case BOOKING_CAR:
                // With bookingId 7 the path is users/self/bookings/7/rentals; a non-positive id
                // leaves the path empty.
                if (bookingId > 0) {
                    path = new StringBuilder();
                    path.append("users/self/bookings/");
                    path.append(bookingId);
                    path.append("/rentals");
                }
                else {
                    path = new StringBuilder();

                }
                break;

            default:
                // Other service types use users/self/rentals without the trailing slash.
                path = new StringBuilder("users/self/rentals");
                break;
        }

        return path.toString();
    }

    @Override
    protected boolean hasToManageStato() {
        return true;
    }

}
