/*
 * Holds display and booking settings as plain values: minimum and maximum booking durations, a
 * pre-pickup duration, a map coverage percentage, three URLs and a list of allowed booking minute
 * values. It also holds show flags for start and end date/time, start and end parking lot,
 * intermediate destination and vehicle type selection, plus a QR flag and an optional-selection
 * flag. Nothing here is checked or derived. Every long starts at 0, every boolean at false and
 * every reference at null until a setter or deserialization fills it.
 */
package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewParameters implements Serializable {

    /**
     * Minimum and maximum durations are stored independently. Nothing keeps the minimum at or
     * below the maximum, and this class fixes no unit for either.
     */
    private long maximumBookingDuration;
    private long minimumBookingDuration;
    /**
     * Holds whatever list reference setBookingMinutesAllowedValues receives, so later changes to
     * that list show through here, and it is null until set.
     */
    private ArrayList<Long> bookingMinutesAllowedValues;
    private String bookingUrl;
    private String communityUrl;
    private String externalWebviewUrl;
    /**
     * Stored as a long exactly as given, so values outside 0 to 100 are not clamped.
     */
    private long mapCoveragePercentage;
    private boolean showDateTimeStart;
    private boolean showDateTimeEnd;
    private boolean showIntermediateDestination;
    private boolean showVehicleTypeSelection;
    /**
     * The field keeps its is prefix, so name-based mapping such as Gson's default expects the key
     * isVehicleTypeSelectionOptional, while the setter drops the prefix.
     */
    private boolean isVehicleTypeSelectionOptional;
    private long prePickupDuration;
    /**
     * The start and end parking lot flags are independent, so either can be true without the
     * other, and the same holds for the date/time pair.
     */
    private boolean showParkingLotStart;
    private boolean showParkingLotEnd;
    private boolean qrDisable;

    public String getBookingUrl() {
        return bookingUrl;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public String getExternalWebviewUrl() {
        return externalWebviewUrl;
    }

    public long getMapCoveragePercentage() {
        return mapCoveragePercentage;
    }

    public long getMaximumBookingDuration() {
        return maximumBookingDuration;
    }

    public long getMinimumBookingDuration() {
        return minimumBookingDuration;
    }

    public long getPrePickupDuration() {
        return prePickupDuration;
    }

    public boolean isQrDisable() {
        return qrDisable;
    }

    public boolean isShowDateTimeEnd() {
        return showDateTimeEnd;
    }

    public boolean isShowDateTimeStart() {
        return showDateTimeStart;
    }

    public boolean isShowIntermediateDestination() {
        return showIntermediateDestination;
    }

    public boolean isShowParkingLotEnd() {
        return showParkingLotEnd;
    }

    public boolean isShowParkingLotStart() {
        return showParkingLotStart;
    }

    public boolean isShowVehicleTypeSelection() {
        return showVehicleTypeSelection;
    }

    /**
     * Independent of showVehicleTypeSelection, so both flags can be true or false in any
     * combination.
     */
    public boolean isVehicleTypeSelectionOptional() {
        return isVehicleTypeSelectionOptional;
    }

    public void setBookingMinutesAllowedValues(ArrayList<Long> bookingMinutesAllowedValues) {
        this.bookingMinutesAllowedValues = bookingMinutesAllowedValues;
    }

    public void setBookingUrl(String bookingUrl) {
        this.bookingUrl = bookingUrl;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public void setExternalWebviewUrl(String externalWebviewUrl) {
        this.externalWebviewUrl = externalWebviewUrl;
    }

    public void setMapCoveragePercentage(long mapCoveragePercentage) {
        this.mapCoveragePercentage = mapCoveragePercentage;
    }

    public void setMaximumBookingDuration(long maximumBookingDuration) {
        this.maximumBookingDuration = maximumBookingDuration;
    }

    public void setMinimumBookingDuration(long minimumBookingDuration) {
        this.minimumBookingDuration = minimumBookingDuration;
    }

    public void setPrePickupDuration(long prePickupDuration) {
        this.prePickupDuration = prePickupDuration;
    }

    public void setQrDisable(boolean qrDisable) {
        this.qrDisable = qrDisable;
    }

    public void setShowDateTimeEnd(boolean showDateTimeEnd) {
        this.showDateTimeEnd = showDateTimeEnd;
    }

    public void setShowDateTimeStart(boolean showDateTimeStart) {
        this.showDateTimeStart = showDateTimeStart;
    }

    public void setShowIntermediateDestination(boolean showIntermediateDestination) {
        this.showIntermediateDestination = showIntermediateDestination;
    }

    public void setShowParkingLotEnd(boolean showParkingLotEnd) {
        this.showParkingLotEnd = showParkingLotEnd;
    }

    public void setShowParkingLotStart(boolean showParkingLotStart) {
        this.showParkingLotStart = showParkingLotStart;
    }

    public void setShowVehicleTypeSelection(boolean showVehicleTypeSelection) {
        this.showVehicleTypeSelection = showVehicleTypeSelection;
    }

    /**
     * Writes the is-prefixed field, which isVehicleTypeSelectionOptional reads back.
     */
    public void setVehicleTypeSelectionOptional(boolean vehicleTypeSelectionOptional) {
        isVehicleTypeSelectionOptional = vehicleTypeSelectionOptional;
    }
}
