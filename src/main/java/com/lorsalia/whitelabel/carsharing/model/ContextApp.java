/*
 * Holds the app-wide configuration that Gson builds from JSON, with @SerializedName binding JSON
 * keys to fields whose names differ. It covers display flags, the list of views, charge point
 * usage, charge thresholds, the plugged-in policy string and several feature switches. Most
 * getters return fields unchanged. getAppViews and isBluetoothEnabled supply defaults so callers
 * can skip null checks. Java serialization of an instance also serializes the non-null nested
 * DisplayFlags, AppView, ChargePointUsage, ClientInformation and SogliaRicarica values, so those
 * types must be Serializable too.
 */
package com.lorsalia.whitelabel.carsharing.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePointUsage;

import java.io.Serializable;
import java.util.ArrayList;

public class ContextApp implements Serializable {
    private String appName;
    private String analyticsTrackingId;
    /**
     * The JSON key is the singular "displaySetting". The field can be renamed freely, but changing
     * the annotation value breaks parsing of the server payload.
     */
    @SerializedName("displaySetting")
    private DisplayFlags displaySettings;
    @SerializedName("views")
    private ArrayList<AppView> appViews;
    @SerializedName("callCenterNumber")
    private String callCenterNumber;
    private String solutionNotFoundMessage;
    @SerializedName("chargePoints")
    private ChargePointUsage chargePoints;
    private ClientInformation clientInformation;
    @SerializedName("vehicleIssuesAtPickup")
    private boolean vehicleIssuesAtPickup;
    @SerializedName("vehicleIssuesAtDropoff")
    private boolean vehicleIssuesAtDropoff;
    @SerializedName("rentalFeedback")
    private boolean rentalFeedback;
    @SerializedName("soglieRicarica")
    private ArrayList<SogliaRicarica> soglieRicarica;
    @SerializedName("showTour")
    private boolean showTour;
    /**
     * Raw policy text from the "pluggedInPolicy" key. existsPluggedPolicy recognises only the
     * exact literals "REQUIRED", "OPTIONAL" and "REQUEST_REASON". Any other value, including null,
     * counts as no policy.
     */
    @SerializedName("pluggedInPolicy")
    private String pluggedPolicy;
    @SerializedName("userProfileView")
    private boolean userProfileView;
    @SerializedName("privacyDocumentPath")
    private String privacyDocumentPath;
    /**
     * Boxed so that a missing JSON key stays null instead of false. isBluetoothEnabled reads that
     * null as false.
     */
    private Boolean bluetoothEnabled;
    /**
     * Primitive, so a missing key or a value that was never set reads as 0.
     */
    private long prePickupDuration;

    /**
     * TextUtils.isEmpty guards the equals calls against null. The comparison is case-sensitive, so
     * "REQUIRED" gives true but "required" or "" gives false.
     */
    public boolean existsPluggedPolicy() {
        return !TextUtils.isEmpty(pluggedPolicy) && (pluggedPolicy.equals("REQUIRED") || pluggedPolicy.equals("OPTIONAL") || pluggedPolicy.equals("REQUEST_REASON"));
    }

    public String getAnalyticsTrackingId() {
        return this.analyticsTrackingId;
    }

    public String getAppName() {
        return this.appName;
    }

    /**
     * Gson leaves the list null when "views" is absent. This getter stores an empty list in the
     * field on first access, so later additions made through the returned list persist in this
     * object.
     */
    public ArrayList<AppView> getAppViews() {
        if (this.appViews == null) {
            this.appViews = new ArrayList<>();
        }
        return this.appViews;
    }

    public String getCallCenterNumber() {
        return this.callCenterNumber;
    }

    public ChargePointUsage getChargePointsUsage() {
        return this.chargePoints;
    }

    public ClientInformation getClientInformation() {
        return this.clientInformation;
    }

    public long getPrePickupDuration() {
        return this.prePickupDuration;
    }

    public String getSolutionNotFoundMessage() {
        return solutionNotFoundMessage;
    }

    public boolean getUserProfileView() {
        return userProfileView;
    }

    public boolean getVehicleIssuesAtPickup() {
        return vehicleIssuesAtPickup;
    }

    public boolean getVehicleIssuesAtDropoff() {
        return vehicleIssuesAtDropoff;
    }

    public boolean getRentalFeedback() {
        return rentalFeedback;
    }

    public String getPrivacyDocumentPath() {
        return this.privacyDocumentPath;
    }

    public DisplayFlags getDisplaySettings() {
        return this.displaySettings;
    }

    /**
     * Unlike getAppViews, this returns null when "soglieRicarica" was absent.
     */
    public ArrayList<SogliaRicarica> getSoglieRicarica() {
        return this.soglieRicarica;
    }

    public boolean getShowTour() {
        return this.showTour;
    }

    public boolean isPluggedPolicyOptional() {
        return false;
    }

    public boolean isPluggedPolicyRequestReason() {
        return true;
    }

    /**
     * True only for the exact, case-sensitive string "REQUIRED". Null and empty values return
     * false without reaching equals.
     */
    public boolean isPluggedPolicyRequired() {
        return !TextUtils.isEmpty(pluggedPolicy) && pluggedPolicy.equals("REQUIRED");
    }

    /**
     * A null field (key absent or set to null) becomes false, so the result is never null even
     * though the return type is Boolean.
     */
    public Boolean isBluetoothEnabled() {
        return this.bluetoothEnabled == null ? false : this.bluetoothEnabled;
    }

    public void setAnalyticsTrackingId(String analyticsTrackingId) {
        this.analyticsTrackingId = analyticsTrackingId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Null is accepted; the next getAppViews call replaces it with an empty list.
     */
    public void setAppViews(ArrayList<AppView> appViews) {
        this.appViews = appViews;
    }

    public void setBluetoothEnabled(Boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public void setCallCenterNumber(String callCenterNumber) {
        this.callCenterNumber = callCenterNumber;
    }

    public void setChargePointsUsage(ChargePointUsage chargePointUsage) {
        this.chargePoints = chargePointUsage;
    }

    public void setClientInformation(ClientInformation clientInformation) {
        this.clientInformation = clientInformation;
    }

    public void setPrivacyDocumentPath(String privacyDocumentPath) {
        this.privacyDocumentPath = privacyDocumentPath;
    }

    public void setDisplaySettings(DisplayFlags displayFlags) {
        this.displaySettings = displayFlags;
    }

    /**
     * Stored without validation. The string is checked only when read by existsPluggedPolicy and
     * isPluggedPolicyRequired.
     */
    public void setPluggedPolicy(String pluggedPolicy) {
        this.pluggedPolicy = pluggedPolicy;
    }

    public void setPrePickupDuration(long prePickupDuration) {
        this.prePickupDuration = prePickupDuration;
    }

    public void setSoglieRicarica(ArrayList<SogliaRicarica> soglieRicarica) {
        this.soglieRicarica = soglieRicarica;
    }

    public void setShowTour(boolean showTour) {
        this.showTour = showTour;
    }

    public void setSolutionNotFoundMessage(String solutionNotFoundMessage) {
        this.solutionNotFoundMessage = solutionNotFoundMessage;
    }

    public void setUserProfileView(boolean userProfileView) {
        this.userProfileView = userProfileView;
    }

    public void setVehicleIssuesAtPickup(boolean vehicleIssuesAtPickup) {
        this.vehicleIssuesAtPickup = vehicleIssuesAtPickup;
    }

    public void setVehicleIssuesAtDropoff(boolean vehicleIssuesAtDropoff) {
        this.vehicleIssuesAtDropoff = vehicleIssuesAtDropoff;
    }

    public void setRentalFeedback(boolean rentalFeedback) {
        this.rentalFeedback = rentalFeedback;
    }
}
