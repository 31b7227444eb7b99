/*
 * Holds one vehicle booking: its id, start and end times, state, approval data, the requested
 * vehicle type and the assigned vehicle. It also holds destination and intermediate stops, the
 * deposit lot and several lot ids. Fields with SerializedName are read by Gson from those keys.
 * The rest (delay, the lot ids, serverTime, ztl) are matched by their field names. toString prints
 * most fields.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingDetails implements Serializable {

    @SerializedName("approvalDate")
    private String approvalDate;
    @SerializedName("approvalMode")
    private String approvalMode;
    @SerializedName("approval")
    private Autorizzazione autorizzazione;
    /**
     * The bookingId key maps to codeBoooking, and the triple-o spelling is also in the accessor
     * names, so renaming the field means renaming those accessors and their callers.
     */
    @SerializedName("bookingId")
    private Long codeBoooking;
    @SerializedName("endDate")
    private String dataEnd;
    @SerializedName("startDate")
    private String dataStart;
    /**
     * Under Gson's default naming, fields without annotations are read from JSON keys equal to
     * their names, so renaming one changes which key fills it.
     */
    private Long delay;
    @SerializedName("deposito")
    private ParkingLot deposit;
    private Long destinationParkingLotId;
    @SerializedName("destination")
    private Destinazioni destinazione;
    @SerializedName("intermediate")
    private Destinazioni intermediate;
    private Long intermediateParkingLotId;
    private Long parkingLotId;
    /**
     * serverTime has no getter or setter; only deserialization fills it, and only toString reads
     * it.
     */
    private String serverTime;
    @SerializedName("state")
    private String stato;
    @SerializedName("vehicleType")
    private VehicleType tipologiaVeicoloRichiesto;
    @SerializedName("vehicle")
    private Veicolo vehicle;
    /**
     * ztl is a boxed Boolean, so it stays null when the key is absent.
     */
    private Boolean ztl;

    public BookingDetails() {
    }

    public String getApprovalDate() {
        return approvalDate;
    }

    public String getApprovalMode() {
        return approvalMode;
    }

    public Autorizzazione getAutorizzazione() {
        return autorizzazione;
    }

    public Long getCodeBoooking() {
        return codeBoooking;
    }

    public String getDataEnd() {
        return dataEnd;
    }

    public String getDataStart() {
        return dataStart;
    }

    public Long getDelay() {
        return delay;
    }

    public ParkingLot getDeposit() {
        return deposit;
    }

    public Long getDestinationParkingLotId() {
        return destinationParkingLotId;
    }

    public Destinazioni getDestinazione() {
        return destinazione;
    }

    public Destinazioni getIntermediate() {
        return intermediate;
    }

    public Long getIntermediateParkingLotId() {
        return intermediateParkingLotId;
    }

    public Long getParkingLotId() {
        return parkingLotId;
    }

    public String getStato() {
        return stato;
    }

    public VehicleType getTipologiaVeicoloRichiesto() {
        return tipologiaVeicoloRichiesto;
    }

    public Veicolo getVehicle() {
        return vehicle;
    }

    /**
     * Unboxes ztl, so it throws NullPointerException unless setZtl was called or the JSON held a
     * ztl key.
     */
    public boolean isZtl() {
        return ztl;
    }

    public void setApprovalDate(String approvalDate) {
        this.approvalDate = approvalDate;
    }

    public void setApprovalMode(String approvalMode) {
        this.approvalMode = approvalMode;
    }

    public void setAutorizzazione(Autorizzazione autorizzazione) {
        this.autorizzazione = autorizzazione;
    }

    public void setCodeBoooking(Long codeBoooking) {
        this.codeBoooking = codeBoooking;
    }

    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    public void setDataStart(String dataStart) {
        this.dataStart = dataStart;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public void setDeposit(ParkingLot deposit) {
        this.deposit = deposit;
    }

    public void setDestinationParkingLotId(Long destinationParkingLotId) {
        this.destinationParkingLotId = destinationParkingLotId;
    }

    public void setDestinazione(Destinazioni destinazione) {
        this.destinazione = destinazione;
    }

    public void setIntermediate(Destinazioni intermediate) {
        this.intermediate = intermediate;
    }

    public void setIntermediateParkingLotId(Long intermediateParkingLotId) {
        this.intermediateParkingLotId = intermediateParkingLotId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setStato(String stato) {
        this.stato = stato;
    }

    public void setTipologiaVeicoloRichiesto(VehicleType tipologiaVeicoloRichiesto) {
        this.tipologiaVeicoloRichiesto = tipologiaVeicoloRichiesto;
    }

    public void setVehicle(Veicolo vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Autoboxes the primitive argument, so this setter can never store null.
     */
    public void setZtl(boolean ztl) {
        this.ztl = ztl;
    }

    @Override
    public String toString() {

        // Builds the text with string concatenation, so null fields print as null and nested
        // objects print through their own toString. approvalDate, approvalMode and stato are left
        // out.
        return "BookingDetails{" +
                "codeBoooking=" + codeBoooking +
                ", dataStart='" + dataStart + '\'' +
                ", dataEnd='" + dataEnd + '\'' +
                ", delay=" + delay +
                ", ztl=" + ztl +
                ", parkingLotId=" + parkingLotId +
                ", destinationParkingLotId=" + destinationParkingLotId +
                ", intermediateParkingLotId=" + intermediateParkingLotId +
                ", destinazione=" + destinazione +
                ", autorizzazione=" + autorizzazione +
                ", vehicle=" + vehicle +
                ", tipologiaVeicoloRichiesto=" + tipologiaVeicoloRichiesto +
                ", intermediate=" + intermediate +
                ", serverTime='" + serverTime + '\'' +
                ", deposit=" + deposit +
                '}';
    }
}
