/*
 * Describes a vehicle model by its id, name, seat count, fuel supply label and a
 * RentalCostParameters object. The constructor sets all five at once, and the setters can change
 * each one later.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleModel implements Serializable {
    private long id;
    private String name;
    /**
     * Seat count is a long here, and nothing in this class feeds it into the separate int
     * numeroPosti that Veicolo keeps.
     */
    private long numberOfSeats;
    @SerializedName("rentalCostParameters")
    private RentalCostParameters rentalCostParameters;
    private String fuelSupply;

    /**
     * Takes fuelSupply before rentalCostParameters, which is not the field order. The Veicolo JSON
     * constructor passes null for the parameters when that nested object is missing, so
     * getRentalCostParameters can return null.
     */
    public VehicleModel(long id, String name, long numberOfSeats, String fuelSupply, RentalCostParameters rentalCostParameters) {
        this.id = id;
        this.name = name;
        this.numberOfSeats = numberOfSeats;
        this.rentalCostParameters = rentalCostParameters;
        this.fuelSupply = fuelSupply;
    }

    public String getFuelSupply() {
        return fuelSupply;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getNumberOfSeats() {
        return numberOfSeats;
    }

    public RentalCostParameters getRentalCostParameters() {
        return rentalCostParameters;
    }

    public void setFuelSupply(String fuelSupply) {
        this.fuelSupply = fuelSupply;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfSeats(long numberOfSeats) {
        this.numberOfSeats = numberOfSeats;
    }

    public void setRentalCostParameters(RentalCostParameters rentalCostParameters) {
        this.rentalCostParameters = rentalCostParameters;
    }
}
