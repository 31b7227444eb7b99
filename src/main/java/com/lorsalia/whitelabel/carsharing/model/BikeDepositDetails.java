/*
 * Gson-mapped description of a bike deposit: its location, name and parking lot id, the lock
 * count, the bikes it holds and flags for pickup, dropoff and success. Absent primitive fields
 * keep Java defaults (false, 0.0), while the boxed Integer fields and the bike list stay null.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BikeDepositDetails implements Serializable {

    /**
     * Boxed, so an absent value is null; getAvailableLocks unboxes it and then throws
     * NullPointerException.
     */
    @SerializedName("availableLocks")
    private Integer availableLocks;
    @SerializedName("bikes")
    private ArrayList<BikeDetails> bikes;
    @SerializedName("dropoffEnabled")
    private boolean dropoffEnabled;
    /**
     * Coordinates default to 0.0 when missing, which looks the same as a real zero value.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("name")
    private String name;
    /**
     * Same rule as availableLocks: getParkingLotId throws NullPointerException when the key was
     * absent.
     */
    @SerializedName("parkingLotId")
    private Integer parkingLotId;
    @SerializedName("pickupEnabled")
    private boolean pickupEnabled;
    @SerializedName("success")
    private boolean success;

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

    public int getParkingLotId() {
        return parkingLotId;
    }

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
