/*
 * Gson model of the display and feature switches found under the "displaySetting" key of
 * ContextApp. Each flag is a boxed Boolean, so a missing JSON key leaves it null. getShowCost,
 * getUseDestinationParkingLot and getUseMapForBooking turn null into false. The other Boolean
 * getters return the raw field, and auto-unboxing that null in a condition throws
 * NullPointerException. Carpooling options sit in the nested CarPoolingConf, which is null when
 * "carPoolingConf" is absent.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import com.lorsalia.whitelabel.carsharing.model.b2b_model.CarPoolingConf;

import java.io.Serializable;

public class DisplayFlags implements Serializable {
    private Boolean bookingsEnabled;
    private Boolean destinationSelectionEnabled;
    private Boolean fuelLevelIndicator;
    private Boolean showRangeKmIndicator;
    private Boolean showZtlOption;
    private Boolean distanceCheckEnabled;
    /**
     * Filled from the JSON key "showMap", not from the field name. getUseMapForBooking reads null
     * as false.
     */
    @SerializedName("showMap")
    private Boolean useMapForBooking;
    /**
     * The annotation value is the exact key in the server JSON. Parsing depends on that spelling,
     * not on the field name.
     */
    @SerializedName("vehicleSelectionEnalbled")
    private Boolean vehicleSelectionEnabled;
    /**
     * Filled from the key "showDestinationParkingLot". Its getter reads null as false.
     */
    @SerializedName("showDestinationParkingLot")
    private Boolean useDestinationParkingLot;
    @SerializedName("carPoolingConf")
    private CarPoolingConf carPoolingConf;
    @SerializedName("showCost")
    private Boolean showCost;

    /**
     * Returns null when "bookingsEnabled" was absent. Write Boolean.TRUE.equals(...) rather than
     * unboxing directly in an if. The same applies to the other getters that have no null default.
     */
    public Boolean getBookingsEnabled() {
        return this.bookingsEnabled;
    }

    public CarPoolingConf getCarPoolingConf() {
        return this.carPoolingConf;
    }

    public Boolean getDestinationSelectionEnabled() {
        return this.destinationSelectionEnabled;
    }

    public Boolean getDistanceCheckEnabled() {
        return distanceCheckEnabled;
    }

    public Boolean getFuelLevelIndicator() {
        return this.fuelLevelIndicator;
    }

    /**
     * Null becomes false, so this result is never null.
     */
    public Boolean getShowCost() {
        return this.showCost == null ? false : this.showCost;
    }

    public Boolean getShowRangeKmIndicator() {
        return this.showRangeKmIndicator;
    }

    public Boolean getShowZtlOption() {
        return this.showZtlOption;
    }

    public Boolean getUseDestinationParkingLot() {
        return this.useDestinationParkingLot == null ? false : this.useDestinationParkingLot;
    }

    public Boolean getUseMapForBooking() {
        return this.useMapForBooking == null ? false : this.useMapForBooking;
    }

    public Boolean getVehicleSelectionEnabled() {
        return this.vehicleSelectionEnabled;
    }

    public void setBookingsEnabled(Boolean bookingsEnabled) {
        this.bookingsEnabled = bookingsEnabled;
    }

    public void setCarPoolingConf(CarPoolingConf carPoolingConf) {
        this.carPoolingConf = carPoolingConf;
    }

    public void setDestinationSelectionEnabled(Boolean destinationSelectionEnabled) {
        this.destinationSelectionEnabled = destinationSelectionEnabled;
    }

    public void setDistanceCheckEnabled(Boolean distanceCheckEnabled) {
        this.distanceCheckEnabled = distanceCheckEnabled;
    }

    public void setFuelLevelIndicator(Boolean fuelLevelIndicator) {
        this.fuelLevelIndicator = fuelLevelIndicator;
    }

    public void setShowCost(Boolean showCost) {
        this.showCost = showCost;
    }

    public void setShowRangeKmIndicator(Boolean showRangeKmIndicator) {
        this.showRangeKmIndicator = showRangeKmIndicator;
    }

    public void setShowZtlOption(Boolean showZtlOption) {
        this.showZtlOption = showZtlOption;
    }

    public void setUseDestinationParkingLot(Boolean useDestinationParkingLot) {
        this.useDestinationParkingLot = useDestinationParkingLot;
    }

    public void setUseMapForBooking(Boolean useMapForBooking) {
        this.useMapForBooking = useMapForBooking;
    }

    public void setVehicleSelectionEnabled(Boolean vehicleSelectionEnabled) {
        this.vehicleSelectionEnabled = vehicleSelectionEnabled;
    }
}
