/*
 * Represents a bike parking lot: its position, pickup and dropoff flags, and counts of available
 * locks and bikes. Instances are filled either by Gson through the SerializedName keys or by the
 * JSONObject constructor, which reads the same keys. As a ClusterItem it gives a map clusterer its
 * position, built from the stored latitude and longitude.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeParkingLot implements Serializable, ClusterItem {

    @SerializedName("parkingLotId")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("pickupEnabled")
    private boolean pickupEnabled;
    @SerializedName("dropoffEnabled")
    private boolean dropoffEnabled;
    @SerializedName("availableLocks")
    private Integer availableLocks;
    @SerializedName("availableBikes")
    private Integer availableBikes;

    /**
     * Reads every key with opt* lookups, so a missing or mistyped key yields a default instead of
     * an exception. The defaults are 0 for the id and the counts, false for the flags, an empty
     * string for name and NaN for the coordinates.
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
     * Unboxes availableBikes. The JSON constructor always stores a number, but a null passed to
     * the setter makes this getter and getAvailableLocks throw NullPointerException.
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

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng from the current fields on each call, so later coordinate setters
        // show up on the map position.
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
