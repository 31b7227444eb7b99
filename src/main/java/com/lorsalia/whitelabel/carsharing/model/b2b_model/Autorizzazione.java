/*
 * Holds an authorization record that Gson fills from the keys authorized, date and authorizedBy.
 * It derives two states: authorized needs both the flag and a date, while pending needs only a
 * missing date.
 */
package com.lorsalia.whitelabel.carsharing.model.b2b_model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Autorizzazione implements Serializable {

    @SerializedName("authorized")
    private Boolean autorizzato;

    @SerializedName("date")
    private String dataAutorizzazione;

    @SerializedName("authorizedBy")
    private String nomeOperatore;

    public Autorizzazione() {

    }

    public Boolean getAutorizzato() {
        return autorizzato;
    }

    public String getDataAutorizzazione() {
        return dataAutorizzazione;
    }

    public String getNomeOperatore() {
        return nomeOperatore;
    }

    /**
     * Unboxes autorizzato, so the flag must be set before this runs. A true flag with no date
     * still gives false.
     */
    public boolean isAutorizzata() {
        return autorizzato && dataAutorizzazione != null;
    }

    /**
     * Looks only at the date, so a record with a date and a false flag is neither pending nor
     * authorized.
     */
    public boolean isDaAutorizzare() {
        return dataAutorizzazione == null;
    }

    public void setAutorizzato(Boolean autorizzato) {
        this.autorizzato = autorizzato;
    }

    public void setDataAutorizzazione(String dataAutorizzazione) {
        this.dataAutorizzazione = dataAutorizzazione;
    }

    public void setNomeOperatore(String nomeOperatore) {
        this.nomeOperatore = nomeOperatore;
    }
}
