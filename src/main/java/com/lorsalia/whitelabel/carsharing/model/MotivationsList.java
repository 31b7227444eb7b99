/*
 * Gson model of versioned motivation lists, one MotivationsListLanguage each for the JSON keys
 * "it" and "en". The version is kept as a String. With no initializers, every field stays null
 * when its key is absent.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MotivationsList implements Serializable {
    @SerializedName("version")
    private String versionNumber;
    @SerializedName("it")
    private MotivationsListLanguage motivations_ITA;
    @SerializedName("en")
    private MotivationsListLanguage motivations_ENG;
    private String stringVersionOfJson;

    public MotivationsListLanguage getMotivations_ENG() {
        return motivations_ENG;
    }

    public MotivationsListLanguage getMotivations_ITA() {
        return motivations_ITA;
    }

    public String getStringVersionOfJson() {
        return stringVersionOfJson;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setMotivations_ENG(MotivationsListLanguage motivations_ENG) {
        this.motivations_ENG = motivations_ENG;
    }

    public void setMotivations_ITA(MotivationsListLanguage motivations_ITA) {
        this.motivations_ITA = motivations_ITA;
    }

    public void setStringVersionOfJson(String stringVersionOfJson) {
        this.stringVersionOfJson = stringVersionOfJson;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }
}
