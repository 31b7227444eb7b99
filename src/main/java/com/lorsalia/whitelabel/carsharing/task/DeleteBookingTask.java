/*
 * Cancels a rental with an authenticated PUT to users/self/rentals/{id}. The JSON body sets state
 * CANCELLED for the given plate and zeroes the coordinates. The reply is parsed with Gson into a
 * RentalDetail, and the shared RentalAppState is then reset to LIBERO: recovery id, detail,
 * reference and plate are cleared, and the login requirement and auth token are set from the
 * reply's charging-session connector code. The parsed detail is returned as the task result.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.RentalAppState.RentalState;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteBookingTask extends AuthenticatedRequestTask {

    private String plate;
    private Long id;
    /**
     * Kept so decodeResponse can reach the RentalAppState singleton.
     */
    private Context context;

    public DeleteBookingTask(final PendingIntent pendingResult, final Context context,
            final Long id,
            final String plate) {
        super(pendingResult, context);

        this.context = context;
        this.plate = plate;
        this.id = id;
    }

    @Override
    public Serializable decodeResponse(final JSONObject json) {
        RentalDetail response = null;
        try {
            final Gson m = new Gson();
            response = m.fromJson(json.toString(), RentalDetail.class);

            // These setters run only after parsing succeeds; if one throws, the ones after it are
            // skipped and the state stays partly reset.
            RentalAppState.getInstance(context).setRecoveryRentalId(null);
            RentalAppState.getInstance(context).setRentalDetail(null);
            RentalAppState.getInstance(context).setRentalReference("");
            RentalAppState.getInstance(context).setPlate("");
            RentalAppState.getInstance(context).setRentalState(RentalState.LIBERO);
            // Login is required exactly when the reply carries a non-empty connector code, and
            // that same code is stored as the auth token, so an empty or null code gives false and
            // stores that empty or null value as the token.
            RentalAppState.getInstance(context).setLoginRequired(
                    !TextUtils.isEmpty(response.getActiveChargingSessionConnectorCode()));
            RentalAppState.getInstance(context).setAuthToken(
                    response.getActiveChargingSessionConnectorCode());

        }
        catch (final Exception e) {
            // After the error is logged, the possibly null parsed response is returned; null is
            // returned directly only when logging itself throws.
            try {
                DebugLog.error("***", e.getMessage());
            }
            catch (final Exception e1) {
                DebugLog.error("***", e1.getMessage());
                return null;
            }
        }
        return response;

    }

    @Override
    public String getBodyParameters() {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("plate", plate);
        // The plate identifies the vehicle here; qrCode is put as null, and latitude, longitude
        // and accuracy are all sent as "0".
        params.put("qrCode", null);
        params.put("state", "CANCELLED");
        params.put("latitude", "0");
        params.put("longitude", "0");
        params.put("accuracy", "0");

        final JSONObject jObj = new JSONObject(params);
        final String json = jObj.toString();
        return json;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }

    @Override
    public String getRequestPath() {
        final StringBuilder path = new StringBuilder();
        path.append("users/self/rentals/");
        // The id is appended through intValue, so 42L yields users/self/rentals/42.
        path.append(id.intValue());
        return path.toString();
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }
}
