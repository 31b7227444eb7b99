/*
 * Holds two usage flags for a charge point. The fields are boxed Booleans that stay null until
 * their setter runs. So on a fresh instance the is... getters return null, and unboxing that
 * result would throw.
 */
package com.lorsalia.whitelabel.carsharing.model.colonnine;

import java.io.Serializable;

public class ChargePointUsage implements Serializable {
    private Boolean carsharingUsage;
    private Boolean personalUsage;

    public Boolean isCarsharingUsage() {
        return this.carsharingUsage;
    }

    public Boolean isPersonalUsage() {
        return this.personalUsage;
    }

    public void setCarsharingUsage(boolean carsharingUsage) {
        this.carsharingUsage = Boolean.valueOf(carsharingUsage);
    }

    public void setPersonalUsage(boolean personalUsage) {
        this.personalUsage = Boolean.valueOf(personalUsage);
    }
}
