/*
 * Describes one bike rental, with the bike nested as BikeDetails and the cost nested as
 * BikeRentalCosts. It also holds the pickup and dropoff lot ids, string timestamps, state, and the
 * rental and user ids, all mapped by Gson key names. Unlike BikeRentalDetails, it holds a nested
 * bike object rather than a bare bikeId.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BikeRentDetails implements Serializable {

    @SerializedName("bike")
    private BikeDetails bike;
    @SerializedName("cost")
    private BikeRentalCosts cost;
    @SerializedName("dropoffParkingLotId")
    private Integer dropoffParkingLotId;
    @SerializedName("pickupParkingLotId")
    private Integer pickupParkingLotId;
    /**
     * rentalId and userId are primitives, so an absent key leaves them at 0.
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
     * Gives Gson a no-argument constructor to create the instance before it sets the fields.
     */
    public BikeRentDetails() {
    }

    public BikeDetails getBike() {
        return bike;
    }

    public BikeRentalCosts getCost() {
        return cost;
    }

    /**
     * Returns the boxed Integer, so a lot id absent from the JSON comes back as null rather than
     * throwing; callers must check for null.
     */
    public Integer getDropoffParkingLotId() {
        return dropoffParkingLotId;
    }

    public Integer getPickupParkingLotId() {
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

    public void setBike(BikeDetails bike) {
        this.bike = bike;
    }

    public void setCost(BikeRentalCosts cost) {
        this.cost = cost;
    }

    public void setDropoffParkingLotId(Integer dropoffParkingLotId) {
        this.dropoffParkingLotId = dropoffParkingLotId;
    }

    public void setPickupParkingLotId(Integer pickupParkingLotId) {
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
