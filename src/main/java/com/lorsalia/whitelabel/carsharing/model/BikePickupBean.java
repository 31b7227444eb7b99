/*
 * Pairs a parking lot id with a bike id. It is built either directly or from a JSONObject with the
 * same keys, and Gson maps it to those keys.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BikePickupBean implements Serializable {

    @SerializedName("parkingLotId")
    private Integer parkingLotId;
    @SerializedName("bikeId")
    private Integer bikeId;

    public BikePickupBean(Integer parkingLotId, Integer bikeId) {
        this.parkingLotId = parkingLotId;
        this.bikeId = bikeId;
    }

    public Integer getBikeId() {
        return bikeId;
    }

    public Integer getParkingLotId() {
        return parkingLotId;
    }

    public void setBikeId(Integer bikeId) {
        this.bikeId = bikeId;
    }

    public void setParkingLotId(Integer parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    /**
     * Uses optInt, so a missing or non-numeric key stores 0 rather than null or an exception.
     */
    public BikePickupBean(JSONObject joPicupBean) throws JSONException {
        setParkingLotId(joPicupBean.optInt("parkingLotId"));
        setBikeId(joPicupBean.optInt("bikeId"));
    }
}
