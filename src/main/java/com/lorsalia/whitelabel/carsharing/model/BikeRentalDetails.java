/*
 * Holds one bike rental as Gson maps it: a bare bikeId, pickup and dropoff lot ids, a
 * BikeRentalCosts object under the cost key, string timestamps, state, and the rental and user
 * ids.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BikeRentalDetails implements Serializable {

    @SerializedName("bikeId")
    private Integer bikeId;
    @SerializedName("cost")
    private BikeRentalCosts cost;
    @SerializedName("dropoffParkingLotId")
    private Integer dropoffParkingLotId;
    @SerializedName("pickupParkingLotId")
    private Integer pickupParkingLotId;
    /**
     * rentalId and userId are primitives and default to 0 when absent from the JSON.
     */
    @SerializedName("rentalId")
    private long rentalId;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("state")
    private String state;
    @SerializedName("stopDate")
    private String stopDate;
    @SerializedName("userId")
    private long userId;

    /**
     * Unboxes to int, so a null bikeId throws NullPointerException; the two lot id getters below
     * behave the same way.
     */
    public int getBikeId() {
        return bikeId;
    }

    /**
     * Returns the object stored under the cost key; getData and setData are the accessor names for
     * that field.
     */
    public BikeRentalCosts getData() {
        return cost;
    }

    public int getDropoffParkingLotId() {
        return dropoffParkingLotId;
    }

    public int getPickupParkingLotId() {
        return pickupParkingLotId;
    }

    public long getRentalId() {
        return rentalId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getState() {
        return state;
    }

    public String getStopDate() {
        return stopDate;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Takes a primitive int, so this setter and the lot id setters can never store null. A null
     * only arises when Gson finds a key missing.
     */
    public void setBikeId(int bikeId) {
        this.bikeId = bikeId;
    }

    public void setData(BikeRentalCosts cost) {
        this.cost = cost;
    }

    public void setDropoffParkingLotId(int dropoffParkingLotId) {
        this.dropoffParkingLotId = dropoffParkingLotId;
    }

    public void setPickupParkingLotId(int pickupParkingLotId) {
        this.pickupParkingLotId = pickupParkingLotId;
    }

    public void setRentalId(long rentalId) {
        this.rentalId = rentalId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
