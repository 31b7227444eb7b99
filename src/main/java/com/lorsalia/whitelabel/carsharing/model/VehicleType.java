/*
 * A vehicle category named by a label and a list of segment strings. Equality and hashing go by
 * the label alone, ignoring case, so the segments never affect either.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VehicleType implements Serializable {

    @SerializedName("label")
    private String label;
    @SerializedName("segments")
    private ArrayList<String> segments;

    public VehicleType() {
    }

    public VehicleType(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        // Labels match through equalsIgnoreCase, so new VehicleType("Van") equals one labeled
        // "VAN" even when their segment lists differ.
        return (o instanceof VehicleType) && (((VehicleType) o).getLabel().equalsIgnoreCase(this.getLabel()));
    }

    @Override
    public int hashCode() {
        // A null label hashes to 0.
        if (label == null) {
            return 0;
        }
        int h = 0;
        // Each code point goes through upper then lower case before the 31-multiplier step, so
        // labels that are equal ignoring case hash alike. For example, "Van" and "VAN" both fold
        // to "van".
        for (int i = 0; i < label.length(); ) {
            int cp = label.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<String> getSegments() {
        return segments;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSegments(ArrayList<String> segments) {
        this.segments = segments;
    }

    @Override
    public String toString() {
        // Returns the bare label, which is null for an instance made with the no-argument
        // constructor and never given one.
        return label;
    }
}
