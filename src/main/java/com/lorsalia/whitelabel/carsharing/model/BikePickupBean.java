package com.lorsalia.whitelabel.carsharing.model;

import b.b.c.a.c_2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BikePickupBean implements Serializable {

    @c_2("parkingLotId")
    private Integer parkingLotId;
    @c_2("bikeId")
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
     * optInt turns a missing or non-numeric key into 0, so this constructor never leaves either
     * field null, unlike the Integer constructor.
     */
    public BikePickupBean(JSONObject joPicupBean) throws JSONException {
        setParkingLotId(joPicupBean.optInt("parkingLotId"));
        setBikeId(joPicupBean.optInt("bikeId"));
    }
}
