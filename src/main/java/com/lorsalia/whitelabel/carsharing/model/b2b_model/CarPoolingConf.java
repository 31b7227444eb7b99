/*
 * Car pooling settings that Gson reads from the keys requireReason and state, with no checks
 * between the two values.
 */
package com.lorsalia.whitelabel.carsharing.model.b2b_model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarPoolingConf implements Serializable {

    /**
     * Gson matches the state value to these constant names; a value that matches none leaves state
     * null.
     */
    public enum State {
        ENABLED_DEFAULT_YES,
        ENABLED_DEFAULT_NO,
        DISABLED
    }

    @SerializedName("requireReason")
    private Boolean requiredReason;

    @SerializedName("state")
    private State state;

    public Boolean getRequiredReason() {
        return requiredReason;
    }

    public State getState() {
        return state;
    }

    public void setRequiredReason(Boolean requiredReason) {
        this.requiredReason = requiredReason;
    }

    public void setState(State state) {
        this.state = state;
    }
}
