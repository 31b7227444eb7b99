package com.lorsalia.whitelabel.carsharing.model;

import b.b.c.a.c_2;

import java.io.Serializable;

public class BikeDetails implements Serializable {

    @c_2("bikeId")
    private Integer bikeId;
    @c_2("name")
    private String name;

    /**
     * Unboxes bikeId, so calling this before the id is set throws NullPointerException.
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
