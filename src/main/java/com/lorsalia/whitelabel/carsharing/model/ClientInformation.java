/*
 * Holds four URL and domain strings for a client with plain getters and setters. None of the
 * fields has a SerializedName, so any Gson mapping uses the field names as keys.
 */
package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;

public class ClientInformation implements Serializable {

    /**
     * Each value is stored as given, without validation, and stays null until set.
     */
    private String bookingUrl;
    private String chargingStationsDomain;
    private String communityUrl;
    private String portalUrl;

    public String getBookingUrl() {
        return bookingUrl;
    }

    public String getChargingStationsDomain() {
        return chargingStationsDomain;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public void setBookingUrl(String bookingUrl) {
        this.bookingUrl = bookingUrl;
    }

    public void setChargingStationsDomain(String chargingStationsDomain) {
        this.chargingStationsDomain = chargingStationsDomain;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }
}
