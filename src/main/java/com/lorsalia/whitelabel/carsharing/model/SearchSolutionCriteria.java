package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * DTO wrapping data for a new reservation request. Start date, end date, deposit id and other parameters should be inserted here
 */
public class SearchSolutionCriteria implements Serializable {

    /**
     * Date of the start of the reservation in Calendar String format
     */
    @SerializedName("dataInizio")
    private String dateStart;

    /**
     * Date of the end of the reservation in Calendar String format
     */
    @SerializedName("dataFine")
    private String dateEnd;

    /**
     * Area id of the parking lot where to start the rental
     */
    @SerializedName("idDeposito")
    private Long idDeposit;

    /**
     * Area id of the parking lot where to drop off the rental
     */
    @SerializedName("idDestinazione")
    private Long idDestinazione;

    /**
     * Vehicle type to be reserved
     */
    @SerializedName("tipologiaVeicolo")
    private VehicleType vehicleType;

    /**
     * ZTL flag, if it's true it must be ensured that no ZTL is crossed
     */
    @SerializedName("ztl")
    private boolean ztl;

    /**
     * ID prenotazione nel caso di modifica
     */
    @SerializedName("idPrenotazione")
    private Long idBooking;


    /**
     * The JSON keys are Italian while the fields are English. With Gson's default settings, null
     * Long fields and a null vehicle type are left out of the request. ztl is primitive, so it is
     * always sent, as false when unset.
     */
    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    public Long getIdBooking() {
        return idBooking;
    }

    public Long getIdDeposit() {
        return idDeposit;
    }

    public Long getIdDestinazione() {
        return idDestinazione;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public boolean isZtl() {
        return ztl;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public void setIdBooking(Long idBooking) {
        this.idBooking = idBooking;
    }

    public void setIdDeposit(Long idDeposit) {
        this.idDeposit = idDeposit;
    }

    public void setIdDestinazione(Long idDestinazione) {
        this.idDestinazione = idDestinazione;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setZtl(boolean ztl) {
        this.ztl = ztl;
    }
}
