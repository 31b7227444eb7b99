package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Definizione dei parametri di costo per il noleggio.
 */
public class RentalCostParameters implements Serializable {

    /**
     * Costo per minuto di noleggio
     */
    @SerializedName("minuteCost")
    private double minuteCost;

    /**
     * Costo da pagare per noleggio al giorno terminato
     */
    @SerializedName("dailyCost")
    private double dailyCost;

    /**
     * Secondi premio
     */
    @SerializedName("secondsBonus")
    private long secondsBonus;

    /**
     * Gson leaves any cost or bonus absent from the JSON at 0, so 0 cannot tell a free rate from a
     * missing one.
     */
    public double getDailyCost() {
        return this.dailyCost;
    }

    public double getMinuteCost() {
        return this.minuteCost;
    }

    /**
     * The bonus is in seconds while minuteCost is per minute. Convert before combining them, e.g.
     * 90 seconds is 1.5 minutes.
     */
    public long getSecondsBonus() {
        return this.secondsBonus;
    }

    public void setDailyCost(double dailyCost) {
        this.dailyCost = dailyCost;
    }

    public void setMinuteCost(double minuteCost) {
        this.minuteCost = minuteCost;
    }

    public void setSecondsBonus(long secondsBonus) {
        this.secondsBonus = secondsBonus;
    }
}
