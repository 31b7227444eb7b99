/*
 * Holds two lists of code/value entries that Gson annotations map to the JSON keys "motivazioni"
 * and "ritardi". Both lists stay null until they are set or deserialized. Each getter returns the
 * stored list itself, so a caller's changes show up here.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MotivationsListLanguage implements Serializable {
    @SerializedName("motivazioni")
    private ArrayList<MotivationsListOutput> motivazioni;
    @SerializedName("ritardi")
    private ArrayList<MotivationsListOutput> ritardi;

    public ArrayList<MotivationsListOutput> getMotivazioni() {
        return motivazioni;
    }

    public ArrayList<MotivationsListOutput> getRitardi() {
        return ritardi;
    }

    public void setMotivazioni(ArrayList<MotivationsListOutput> motivazioni) {
        this.motivazioni = motivazioni;
    }

    public void setRitardi(ArrayList<MotivationsListOutput> ritardi) {
        this.ritardi = ritardi;
    }
}
