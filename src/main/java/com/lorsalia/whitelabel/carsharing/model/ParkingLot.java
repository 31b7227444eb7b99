/*
 * Parking lot data, filled either by Gson through the annotated fields or by the constructor from
 * an org.json object. It is also a map ClusterItem whose position comes from its latitude and
 * longitude. Identity rests on the id alone: equals and hashCode ignore every other field, so lots
 * with the same id collapse into one entry in sets and maps.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTO Parking Lot
 */
public class ParkingLot implements Serializable, ClusterItem {

    @SerializedName("available")
    private boolean available;

    @SerializedName("address")
    private String address;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("shape")
    private String shape;

    private String serviceType;

    private double distance;

    /**
     * Each field is read with an opt call, so a missing key never throws. The id falls back to 0,
     * the text fields to an empty string, latitude, longitude and distance to NaN, and available
     * to false.
     */
    public ParkingLot(JSONObject parkingLotJson) throws JSONException {
        this.setId(parkingLotJson.optLong("id"));
        this.setName(parkingLotJson.optString("name"));
        this.setShape(parkingLotJson.optString("shape"));
        this.setAddress(parkingLotJson.optString("address"));
        this.setLatitude(parkingLotJson.optDouble("latitude"));
        this.setLongitude(parkingLotJson.optDouble("longitude"));
        this.setServiceType(parkingLotJson.optString("serviceType"));
        this.setDistance(parkingLotJson.optDouble("distance"));
        this.setAvailable(parkingLotJson.optBoolean("available"));
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ParkingLot){
            ParkingLot parkingLot = (ParkingLot) o;
            return parkingLot.getId() == this.getId();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, so equal ids always
        // hash alike; for example, id 5 gives 5 and id 4294967296 gives 1.
        long lotId = this.getId();
        return (int) (lotId ^ (lotId >>> 32));
    }

    public String getAddress() {
        return this.address;
    }

    public boolean getAvailable() {
        return this.available;
    }

    public double getDistance() {
        return this.distance;
    }

    public long getId() {
        return this.id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Builds a new LatLng from the stored coordinates on every call; a lot built from JSON with no
     * latitude or longitude passes NaN into it.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public String getServiceType() {
        return this.serviceType;
    }

    public String getShape() {
        return this.shape;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDistance(double distance) {
        this.distance = distance;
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

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    @Override
    public String toString() {
        return name;
    }
}
