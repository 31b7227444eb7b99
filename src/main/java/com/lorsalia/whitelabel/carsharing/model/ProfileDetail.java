package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetail implements Serializable {

    /**
     * Registration date in Calendar String format
     */
    @SerializedName("registrationDate")
    private String registrationDateValue;

    /**
     * Last rental data in Date String format
     */
    @SerializedName("lastRentalDate")
    private String lastRentalDateValue;

    /**
     * Total distance traveled in km
     */
    @SerializedName("totalDistanceKm")
    private long distanceKmTraveledValue;

    /**
     * Number of rentals
     */
    @SerializedName("numberOfRentals")
    private long numberRentalValue;

    /**
     * Minutes of the total rental time
     */
    @SerializedName("totalRentalTimeMinutes")
    private long totalRentalTimeMinutesValue;

    /**
     * CO2 saved in Long format
     *
     */
    @SerializedName("co2Saved")
    private long CO2SavedValue;

    /**
     * Free Minute available for the user in Long format
     *
     */
    @SerializedName("bonusMinutes")
    private long minFreeAvailableValue;

    /**
     * Missing keys and JSON null are treated the same: text fields become null and numeric fields
     * 0, so absent data never throws here. Dates are kept as the raw strings received and are not
     * parsed.
     */
    public ProfileDetail(final JSONObject profileDetail) throws JSONException {
        // isNull is checked first because optString turns a JSON null into the text "null" rather
        // than null.
        this.setRegistrationDateValue(profileDetail.isNull("registrationDate") ? null : profileDetail.optString("registrationDate"));
        this.setLastRentalDateValue(profileDetail.isNull("lastRentalDate") ? null : profileDetail.optString("lastRentalDate"));
        // optLong also gives 0 for a value it cannot read as a number, and drops any fraction, so
        // 12.9 becomes 12.
        this.setDistanceKmTraveledValue(profileDetail.isNull("totalDistanceKm") ? 0 : profileDetail.optLong("totalDistanceKm"));
        this.setNumberRentalValue(profileDetail.isNull("numberOfRentals") ? 0 : profileDetail.optLong("numberOfRentals"));
        this.setTotalRentalTimeMinutesValue(profileDetail.isNull("totalRentalTimeMinutes") ? 0 : profileDetail.optLong("totalRentalTimeMinutes"));
        this.setCO2SavedValue(profileDetail.isNull("co2Saved") ? 0 : profileDetail.optLong("co2Saved"));
        this.setMinFreeAvailableValue(profileDetail.isNull("bonusMinutes") ? 0 : profileDetail.optLong("bonusMinutes"));
    }

    /**
     *
     * @return the total CO2 saved by the user
     */
    public long getCO2SavedValue() {
        return this.CO2SavedValue;
    }

    /**
     *
     * @return total distance in kilometer traveled
     */
    public long getDistanceKmTraveledValue() {
        return this.distanceKmTraveledValue;
    }

    /**
     *
     * @return the last rental date
     */
    public String getLastRentalDateValue() {
        return this.lastRentalDateValue;
    }

    /**
     *
     * @return the minutes available in Long format
     */
    public long getMinFreeAvailableValue() {
        return this.minFreeAvailableValue;
    }

    /**
     *
     * @return the number of rentals
     */
    public long getNumberRentalValue() {
        return this.numberRentalValue;
    }

    /**
     *
     * @return the registration date
     */
    public String getRegistrationDateValue() {
        return this.registrationDateValue;
    }

    /**
     *
     * @return the total rental time
     */
    public long getTotalRentalTimeMinutesValue() {
        return this.totalRentalTimeMinutesValue;
    }

    /**
     * Set CO2 saved
     *
     * @param CO2SavedValue
     */
    public void setCO2SavedValue(long CO2SavedValue) {
        this.CO2SavedValue = CO2SavedValue;
    }

    /**
     * Set total distance traveled by the user in km
     *
     * @param distanceKmTraveledValue
     */
    public void setDistanceKmTraveledValue(long distanceKmTraveledValue) {
        this.distanceKmTraveledValue = distanceKmTraveledValue;
    }

    /**
     * Set the last rental date
     *
     * @param lastRentalDateValue
     */
    public void setLastRentalDateValue(String lastRentalDateValue) {
        this.lastRentalDateValue = lastRentalDateValue;
    }

    /**
     * Set the minutes available in long format
     *
     * @param minFreeAvailableValue
     */
    public void setMinFreeAvailableValue(long minFreeAvailableValue) {
        this.minFreeAvailableValue = minFreeAvailableValue;
    }

    /**
     * Set the total rental number in Long format
     *
     * @param numberRentalValue
     */
    public void setNumberRentalValue(long numberRentalValue) {
        this.numberRentalValue = numberRentalValue;
    }

    /**
     * Set the registration date in String format
     *
     * @param registrationDateValue
     */
    public void setRegistrationDateValue(String registrationDateValue) {
        this.registrationDateValue = registrationDateValue;
    }

    /**
     * Set the total rental time in minutes
     *
     * @param totalRentalTimeMinutesValue
     */
    public void setTotalRentalTimeMinutesValue(long totalRentalTimeMinutesValue) {
        this.totalRentalTimeMinutesValue = totalRentalTimeMinutesValue;
    }

    /**
     * Lists every field, so its output mirrors the whole profile.
     */
    @Override
    public String toString() {
        return "ProfileDetail{" +
                "registrationDateValue='" + registrationDateValue + '\'' +
                ", lastRentalDateValue='" + lastRentalDateValue + '\'' +
                ", distanceKmTraveledValue=" + distanceKmTraveledValue +
                ", numberRentalValue=" + numberRentalValue +
                ", totalRentalTimeMinutesValue=" + totalRentalTimeMinutesValue +
                ", CO2SavedValue=" + CO2SavedValue +
                ", minFreeAvailableValue=" + minFreeAvailableValue +
                '}';
    }
}
