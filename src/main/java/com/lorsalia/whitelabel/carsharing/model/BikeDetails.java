/*
 * Holds a bike's id and name, which Gson fills from the bikeId and name JSON keys.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BikeDetails implements Serializable {

    @SerializedName("bikeId")
    private Integer bikeId;
    @SerializedName("name")
    private String name;

    /**
     * Unboxes bikeId, so it must be set first; a null value throws NullPointerException.
     */
    public int getBikeId() {
        return bikeId;
    }

    public String getName() {
        return name;
    }

    public void setBikeId(Integer bikeId) {
        this.bikeId = bikeId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
