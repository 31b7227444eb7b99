package com.lorsalia.whitelabel.carsharing;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the rental history (noleggi/): the RentalDetail keys of the rental and the e-mail of
 * the user it belongs to.
 */
public class RentalRecord implements Serializable {

    private final String email;
    private final long rentalId;
    private final String plate;
    private final String startDate;
    private final String endDate;
    private final long distance;
    private final double cost;
    private final String state;

    public RentalRecord(JSONObject json, String email) throws JSONException {
        this.email = email;
        this.rentalId = json.optLong("rentalId");
        this.plate = json.optString("plate", null);
        this.startDate = json.optString("startDate", null);
        this.endDate = json.optString("endDate", null);
        this.distance = json.optLong("distance");
        this.cost = json.optDouble("cost", 0);
        this.state = json.optString("state", null);
    }
}
