/*
 * Starts a rental pickup identified by plate rather than by QR code, with an authenticated
 * request. The method depends on the current RentalAppState and the path depends on the service
 * type. The JSON body carries the plate, the device location and state PICKUP. On-demand replies
 * are parsed into a RentalDetail, which is stored in RentalAppState as the state moves to PICKUP.
 * Booking replies yield a map holding the new rental id and the server time.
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

import org.json.JSONObject;

/**
 * Task che contatta il server per avviare il pickup del noleggio tramite targa.
 */
public class InizioPickupTargaTask extends AuthenticatedRequestTask {

    private Location location;
    private String targa;
    private Long rentalId;
    private Long bookingId;
    private ServiceType appView;
    /**
     * Kept for RentalAppState lookups in decodeResponse and getHttpMethod.
     */
    private Context context;

    /**
     * Costruttore
     */
    public InizioPickupTargaTask(final String targa, final Long rentalId,
            final Location location, final PendingIntent pendingResult, final Context context,
            final ServiceType appView) {
        // This constructor leaves bookingId null; getRequestPath reads it only in the BOOKING_CAR
        // case, and the second constructor supplies it.
        super(pendingResult, context);
        this.context = context;

        this.location = location;
        this.targa = targa;
        this.rentalId = rentalId;
        this.appView = appView;
    }

    public InizioPickupTargaTask(final Long bookingId, final String targa, final Long rentalId,
            final Location location, final PendingIntent pendingResult, final Context context,
            final ServiceType appView) {
        super(pendingResult, context);
        this.context = context;

        this.location = location;
        this.bookingId = bookingId;
        this.targa = targa;
        this.rentalId = rentalId;
        this.appView = appView;
    }

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        RentalDetail r = null;
        HashMap<String, Object> sm = new HashMap<String, Object>();

        // The outer catch covers the BOOKING_CAR reads, so a missing key is logged and the map is
        // returned with whatever was put before it.
        try {

            switch (appView) {
                case ONDEMAND_CAR:

                    try {
                        final Gson m = new Gson();
                        // On success the RentalDetail is returned at once; on any failure the
                        // error is logged and the break leads to the map, which is empty in this
                        // case.
                        r = m.fromJson(json.toString(), RentalDetail.class);
                        RentalAppState.getInstance(context).setRentalDetail(r);
                        RentalAppState.getInstance(context).setRentalReference(r.getPlate());
                        RentalAppState.getInstance(context).setRentalState(RentalState.PICKUP);
                        // Login requirement and auth token both come from the reply's
                        // charging-session connector code: a non-empty code requires login and
                        // becomes the token.
                        RentalAppState.getInstance(context).setLoginRequired(
                                !TextUtils.isEmpty(r.getActiveChargingSessionConnectorCode()));
                        RentalAppState.getInstance(context).setAuthToken(
                                r.getActiveChargingSessionConnectorCode());
                        return r;

                    }
                    catch (final Exception e) {
                        DebugLog.error("***", e.getMessage());
                    }

                    break;

                case BOOKING_CAR:
                    sm.put("rentalId", json.getLong("rentalId"));
                    // serverTime is read as a string while rentalId is read as a long, so the map
                    // holds one Long and one String.
                    sm.put("serverTime", json.getString("serverTime"));

                    break;

                default:
                    // Other service types get an empty map.
                    break;

            }
        }
        catch (final Exception e) {
            DebugLog.error("***", e.getMessage());
        }

        return sm;

    }

    @Override
    public String getBodyParameters() {

        final HashMap<String, String> params = new HashMap<String, String>();
        // The plate identifies the vehicle and qrCode is put as null; the location values become
        // decimal strings.
        params.put("qrCode", null);
        params.put("plate", targa);
        params.put("latitude", Double.toString(location.getLatitude()));
        params.put("longitude", Double.toString(location.getLongitude()));
        params.put("accuracy", Float.toString(location.getAccuracy()));
        params.put("state", "PICKUP");

        final JSONObject jObj = new JSONObject(params);
        final String json = jObj.toString();
        return json;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        // PUT is chosen only in PRE_PICKUP with a positive rentalId: rentalId 42 in PRE_PICKUP
        // gives PUT, while rentalId 0 gives POST.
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
        StringBuilder path2 = new StringBuilder("users/self/rentals/");
        switch (appView) {
            case ONDEMAND_CAR:
                // rentalId 42 gives users/self/rentals/42; a non-positive id leaves the base
                // users/self/rentals/ with its trailing slash.
                if (rentalId > 0) {
                    path2.append(rentalId.intValue());

                }
                break;

            case BOOKING_CAR:
                // The booking path is built whatever bookingId holds; bookingId 7 gives
                // users/self/bookings/7/rentals.
                path2 = new StringBuilder();
                path2.append("users/self/bookings/");
                path2.append(bookingId);
                path2.append("/rentals");
                break;

            default:
                // Other service types use users/self/rentals with no trailing slash.
                path2 = new StringBuilder("users/self/rentals");
                break;

        }
        return path2.toString();
    }

    @Override
    protected boolean hasToManageStato() {
        return true;
    }

}
