/*
 * Gson-mapped view description holding a name, a list of feature strings read from "features" and
 * parameters read from "parameters".
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AppView implements Serializable {

    private String name;
    @SerializedName("features")
    private ArrayList<String> viewFeatures;
    @SerializedName("parameters")
    private ViewParameters viewParameters;

    public ArrayList<String> getFeatures() {
        return viewFeatures;
    }

    public String getName() {
        return name;
    }

    public ViewParameters getViewParameters() {
        return viewParameters;
    }

    public void setFeatures(ArrayList<String> viewFeatures) {
        this.viewFeatures = viewFeatures;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the name to the first feature when the list exists and is non-empty; otherwise the
     * current name is kept. Example: features [x, y] give name x.
     */
    public void setNameFromFeatures() {
        if (viewFeatures != null) {

        if (viewFeatures.size()> 0) {
            setName(viewFeatures.get(0));
            }
        }
    }

    public void setViewParameters(ViewParameters viewParameters) {
        this.viewParameters = viewParameters;
    }
}
