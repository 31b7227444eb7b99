/*
 * Holds a vehicle model id and its list of Soglia entries, which Gson maps from the JSON keys
 * idModelloVeicolo and soglie. Both fields start null, and the setters store the list reference as
 * given, without copying it.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SogliaRicarica implements Serializable {

    @SerializedName("idModelloVeicolo")
    private Long idVehicleModel;
    @SerializedName("soglie")
    private ArrayList<Soglia> soglie;

    public Long getIdVehicleModel() {
        return idVehicleModel;
    }

    public ArrayList<Soglia> getSoglie() {
        return soglie;
    }

    public void setIdVehicleModel(Long idVehicleModel) {
        this.idVehicleModel = idVehicleModel;
    }

    public void setSoglie(ArrayList<Soglia> soglie) {
        this.soglie = soglie;
    }
}
