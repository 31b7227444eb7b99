/*
 * Minimal rental record: the state comes from the JSON key "state", while rentalId and serviceType
 * are bound under their own names. rentalId is a boxed Long, so it stays null rather than 0 when
 * never set.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rental implements Serializable {

    @SerializedName("state")
    private String statoNoleggio;

    private Long rentalId;

    private String serviceType;

    public Long getRentalId() {
        return rentalId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getStatoNoleggio() {
        return statoNoleggio;
    }

    public void setRentalId(Long rentalId) {
        this.rentalId = rentalId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setStatoNoleggio(String statoNoleggio) {
        this.statoNoleggio = statoNoleggio;
    }
}
