/*
 * Carries one bike rental record as Gson maps it: the bike, the pickup, dropoff and generic lot
 * ids, cost, start and stop times as strings, state, and the rental and user ids. Fields are only
 * read and written through the accessors, and no logic links them.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BikePickup implements Serializable {

    @SerializedName("bikeId")
    private Integer bikeId;
    /**
     * cost is a plain double amount here, while the rental detail classes nest a BikeRentalCosts
     * object under the same key.
     */
    @SerializedName("cost")
    private double cost;
    @SerializedName("dropoffParkingLotId")
    private Integer dropoffParkingLotId;
    @SerializedName("parkingLotId")
    private Integer parkingLotId;
    @SerializedName("pickupParkingLotId")
    private Integer pickupParkingLotId;
    @SerializedName("rentalId")
    private long rentalId;
    /**
     * Both dates keep the raw strings received, with no parsing or format check.
     */
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("state")
    private String state;
    @SerializedName("stopDate")
    private String stopDate;
    @SerializedName("userId")
    private long userId;

    /**
     * Unboxes bikeId and widens it to long. A null bikeId, which Gson leaves when the key is
     * absent, throws NullPointerException, and the three lot id getters below follow the same
     * rule.
     */
    public long getBikeId() {
        return bikeId;
    }

    public double getCost() {
        return cost;
    }

    public long getDropoffParkingLotId() {
        return dropoffParkingLotId;
    }

    public long getParkingLotId() {
        return parkingLotId;
    }

    public long getPickupParkingLotId() {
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

    public void setBikeId(Integer bikeId) {
        this.bikeId = bikeId;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setDropoffParkingLotId(Integer dropoffParkingLotId) {
        this.dropoffParkingLotId = dropoffParkingLotId;
    }

    public void setParkingLotId(Integer parkingLotId) {
        this.parkingLotId = parkingLotId;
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

    @Override
    public String toString() {
        return null;
    }

}
