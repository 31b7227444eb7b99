/*
 * Records one vehicle's position (latitude, longitude, accuracy) and readings (fuel and
 * alternative fuel levels, odometer, range in km). The values are set together through the
 * constructor and changed later through the setters. The boxed fuelLevel and rangeKm fields only
 * ever receive primitive longs, so their getters can unbox them without meeting a null.
 */
package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;

public class CurrentVehiclesStatus implements Serializable{

    private double longitude;
    private double latitude;
    private Long rangeKm;
    private double accuracy;
    private long alternativeFuelLevel;
    private Long fuelLevel;
    private long odometer;

    /**
     * The parameter order is latitude, longitude, accuracy, fuelLevel, alternativeFuelLevel,
     * odometer, rangeKm, which differs from the field order. Callers must pass latitude before
     * longitude.
     */
    public CurrentVehiclesStatus(double latitude, double longitude, double accuracy,
                                 long fuelLevel, long alternativeFuelLevel, long odometer, long rangeKm){
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.fuelLevel = fuelLevel;
        this.alternativeFuelLevel = alternativeFuelLevel;
        this.odometer = odometer;
        this.rangeKm = rangeKm;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public long getAlternativeFuelLevel() {
        return alternativeFuelLevel;
    }

    /**
     * Unboxes the Long field; it holds a value because it is assigned only from primitive longs.
     */
    public long getFuelLevel() {
        return fuelLevel;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getOdometer(){
        return this.odometer;
    }

    public long getRangeKm() {
        return rangeKm;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setAlternativeFuelLevel(long alternativeFuelLevel) {
        this.alternativeFuelLevel = alternativeFuelLevel;
    }

    public void setFuelLevel(long fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOdometer(long odometer){
        this.odometer = odometer;
    }

    /**
     * Package-private, so only classes in this package can change the range after construction.
     */
    void setRangeKm(long rangeKm){
        this.rangeKm = rangeKm;
    }
}
