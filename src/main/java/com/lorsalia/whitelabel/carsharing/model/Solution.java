/*
 * Describes one booking solution as Gson fills it: start and end dates kept as raw strings, a
 * ParkingLot, a Destinazioni, the vehicle id, a VehicleType and a list of warning texts. Accessors
 * hand references in and out unchanged, and isDaAutorizzare is the only value derived from them.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Solution implements Serializable {

    @SerializedName("dataFine")
    private String dataEnd;
    @SerializedName("dataInizio")
    private String dataStart;
    /**
     * The Java field is deposits, its accessors are getDepositi and setDepositi, and its JSON key
     * is deposito.
     */
    @SerializedName("deposito")
    private ParkingLot deposits;
    @SerializedName("destinazione")
    private Destinazioni destinazione;
    @SerializedName("idVeicolo")
    private long idVehicle;
    @SerializedName("tipologiaVeicolo")
    private VehicleType vehicleType;
    @SerializedName("warning")
    private List<String> warning;

    public String getDataEnd() {
        return dataEnd;
    }

    public String getDataStart() {
        return dataStart;
    }

    public ParkingLot getDepositi() {
        return deposits;
    }

    public Destinazioni getDestinazione() {
        return destinazione;
    }

    public long getIdVehicle() {
        return idVehicle;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public List<String> getWarning() {
        return warning;
    }

    /**
     * Null and empty warning lists both give false, and a list holding one warning string gives
     * true.
     */
    public boolean isDaAutorizzare() {
        return this.warning != null && this.warning.size() > 0;
    }

    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    public void setDataStart(String dataStart) {
        this.dataStart = dataStart;
    }

    public void setDepositi(ParkingLot deposits) {
        this.deposits = deposits;
    }

    public void setDestinazione(Destinazioni destinazione) {
        this.destinazione = destinazione;
    }

    public void setIdVehicle(long idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setWarning(List<String> warning) {
        this.warning = warning;
    }
}
