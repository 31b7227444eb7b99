package com.lorsalia.whitelabel.carsharing.model;

import b.b.c.a.c_2;
import b.b.d.a.a.b_2;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bike parking lot, built from a JSONObject or through setters; getPosition supplies its map
 * coordinates.
 */
public class BikeParkingLot implements Serializable, b_2 {

    @c_2("parkingLotId")
    private long id;
    @c_2("name")
    private String name;
    @c_2("latitude")
    private double latitude;
    @c_2("longitude")
    private double longitude;
    @c_2("pickupEnabled")
    private boolean pickupEnabled;
    @c_2("dropoffEnabled")
    private boolean dropoffEnabled;
    @c_2("availableLocks")
    private Integer availableLocks;
    @c_2("availableBikes")
    private Integer availableBikes;

    /**
     * Every read uses an opt method, so a missing key never throws. Ids and counts become 0, name
     * becomes an empty string, coordinates become NaN and flags become false.
     */
    public BikeParkingLot(JSONObject joPkLot) throws JSONException {
        id = joPkLot.optLong("parkingLotId");
        name = joPkLot.optString("name");
        latitude = joPkLot.optDouble("latitude");
        longitude = joPkLot.optDouble("longitude");
        pickupEnabled = joPkLot.optBoolean("pickupEnabled");
        dropoffEnabled = joPkLot.optBoolean("dropoffEnabled");
        availableLocks = joPkLot.optInt("availableLocks");
        availableBikes = joPkLot.optInt("availableBikes");
    }

    /**
     * Unboxes the field, so after setAvailableBikes(null) this throws NullPointerException.
     * getAvailableLocks behaves the same way.
     */
    public int getAvailableBikes() {
        return availableBikes;
    }

    public int getAvailableLocks() {
        return availableLocks;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new LatLng on every call, so later coordinate setters show up in the next result.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public String getName() {
        return name;
    }

    public boolean isDropoffEnabled() {
        return dropoffEnabled;
    }

    public boolean isPickupEnabled() {
        return pickupEnabled;
    }

    public void setAvailableBikes(Integer availableBikes) {
        this.availableBikes = availableBikes;
    }

    public void setAvailableLocks(Integer availableLocks) {
        this.availableLocks = availableLocks;
    }

    public void setDropoffEnabled(boolean dropoffEnabled) {
        this.dropoffEnabled = dropoffEnabled;
    }

    public void setId(long id) {
        this.id = id;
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

    public void setPickupEnabled(boolean pickupEnabled) {
        this.pickupEnabled = pickupEnabled;
    }
}
