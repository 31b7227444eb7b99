/*
 * Full rental record filled by Gson: startDate, endDate and distance are mapped onto dateStart,
 * dateEnd and distanceTraveled, and every other field is bound under its own name. All dates, the
 * server time and the pre-pickup expiration stay as unparsed strings; no conversion happens in
 * this class.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RentalDetail implements Serializable {

    @SerializedName("startDate")
    private String dateStart;

    @SerializedName("endDate")
    private String dateEnd;

    @SerializedName("distance")
    private long distanceTraveled;

    private long rentalId;

    private String plate;

    private long idUser;

    private String state;

    /**
     * Boxed, unlike the other ids, so it reads null when never set while rentalId, idUser and the
     * pickup and dropoff lot ids read 0; unboxing it while it is null throws a
     * NullPointerException.
     */
    private Long parkingLotId;

    private String vehicleId;

    private long pickupIdParkingLot;

    private long dropoffIdParkingLot;

    private long duration;

    private long savedCO2;

    /**
     * Held as a double, so sums of costs can carry binary rounding error; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double cost;

    private String serverTime;

    private String prePickupExpirationDate;

    private String activeChargingSessionConnectorCode;

    public String getActiveChargingSessionConnectorCode() {
        return activeChargingSessionConnectorCode;
    }

    public double getCost() {
        return cost;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    public long getDistanceTraveled() {
        return distanceTraveled;
    }

    public long getDropoffIdParkingLot() {
        return dropoffIdParkingLot;
    }

    public long getDuration() {
        return duration;
    }

    public long getIdUser() {
        return idUser;
    }

    public Long getParkingLotId() {
        return parkingLotId;
    }

    /**
     * Spelled with a lowercase i, unlike setPickupIdParkingLot, so callers and any name-based
     * reflection must use this exact spelling to read pickupIdParkingLot.
     */
    public long getPickupidParkingLot() {
        return pickupIdParkingLot;
    }

    public String getPlate() {
        return plate;
    }

    public String getPrePickupExpirationDate() {
        return prePickupExpirationDate;
    }

    public long getRentalId() {
        return rentalId;
    }

    public long getSavedCO2() {
        return savedCO2;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getState() {
        return state;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setActiveChargingSessionConnectorCode(String activeChargingSessionConnectorCode) {
        this.activeChargingSessionConnectorCode = activeChargingSessionConnectorCode;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public void setDistanceTraveled(long distanceTraveled) {
        this.distanceTraveled = distanceTraveled;
    }

    public void setDropoffIdParkingLot(long dropoffIdParkingLot) {
        this.dropoffIdParkingLot = dropoffIdParkingLot;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    public void setPickupIdParkingLot(long pickupIdParkingLot) {
        this.pickupIdParkingLot = pickupIdParkingLot;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setPrePickupExpirationDate(String prePickupExpirationDate) {
        this.prePickupExpirationDate = prePickupExpirationDate;
    }

    public void setRentalId(long rentalId) {
        this.rentalId = rentalId;
    }

    public void setSavedCO2(long savedCO2) {
        this.savedCO2 = savedCO2;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    public String toString() {
        // Lists most fields but leaves out parkingLotId, serverTime, prePickupExpirationDate and
        // activeChargingSessionConnectorCode, so those never appear in text built from it.
        return "RentalDetail [dateStart=" + dateStart + ", dateEnd=" + dateEnd
                + ", distanceTraveled=" + distanceTraveled + ", rentalId="
                + rentalId + ", plate=" + plate + ", idUser=" + idUser
                + ", state=" + state + ", vehicleId="
                + vehicleId + ", pickupIdParkingLot=" + pickupIdParkingLot
                + ", dropoffIdParkingLot=" + dropoffIdParkingLot
                + ", duration=" + duration + ", savedCO2=" + savedCO2
                + ", cost=" + cost + "]";
    }

}
