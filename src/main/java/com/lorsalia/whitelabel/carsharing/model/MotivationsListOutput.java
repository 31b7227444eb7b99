/*
 * A single code/value pair mapped to the JSON keys "code" and "value", created either by Gson or
 * through the two-argument constructor.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MotivationsListOutput implements Serializable {
    @SerializedName("code")
    private String motivationCode;
    @SerializedName("value")
    private String motivationValue;

    public MotivationsListOutput(String motivationCode, String motivationValue) {
        this.motivationCode = motivationCode;
        this.motivationValue = motivationValue;
    }

    public String getMotivationCode() {
        return motivationCode;
    }

    public String getMotivationValue() {
        return motivationValue;
    }

    public void setMotivationCode(String motivationCode) {
        this.motivationCode = motivationCode;
    }

    public void setMotivationValue(String motivationValue) {
        this.motivationValue = motivationValue;
    }

    /**
     * Returns only the value text, so anything that prints the item through toString shows that
     * label; it yields null if the value was never set.
     */
    @Override
    public String toString() {
        return motivationValue;
    }
}
