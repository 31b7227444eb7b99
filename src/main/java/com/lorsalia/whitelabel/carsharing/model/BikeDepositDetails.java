package com.lorsalia.whitelabel.carsharing.model;

import b.b.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parking lot's details: free locks, bikes, position and whether pickup and dropoff are allowed.
 */
public class BikeDepositDetails implements Serializable {

    @c_2("availableLocks")
    private Integer availableLocks;
    @c_2("bikes")
    private ArrayList<BikeDetails> bikes;
    @c_2("dropoffEnabled")
    private boolean dropoffEnabled;
    @c_2("latitude")
    private double latitude;
    @c_2("longitude")
    private double longitude;
    @c_2("name")
    private String name;
    @c_2("parkingLotId")
    private Integer parkingLotId;
    @c_2("pickupEnabled")
    private boolean pickupEnabled;
    @c_2("success")
    private boolean success;

    /**
     * Unboxes availableLocks, so it throws NullPointerException if the field was never set.
     */
    public int getAvailableLocks() {
        return availableLocks;
    }

    public ArrayList<BikeDetails> getBikes() {
        return bikes;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * Unboxes parkingLotId, so it throws NullPointerException if the field was never set.
     */
    public int getParkingLotId() {
        return parkingLotId;
    }

    /**
     * The primitive flags default to false, and latitude and longitude to 0.0, when never set.
     */
    public boolean isDropoffEnabled() {
        return dropoffEnabled;
    }

    public boolean isPickupEnabled() {
        return pickupEnabled;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAvailableLocks(Integer availableLocks) {
        this.availableLocks = availableLocks;
    }

    public void setBikes(ArrayList<BikeDetails> bikes) {
        this.bikes = bikes;
    }

    public void setDropoffEnabled(boolean dropoffEnabled) {
        this.dropoffEnabled = dropoffEnabled;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParkingLotId(Integer parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setPickupEnabled(boolean pickupEnabled) {
        this.pickupEnabled = pickupEnabled;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
