/*
 * Gson model of one invoice. It maps the keys "date", "cost", "tax", "total" and "id" to fields
 * with a Fattura suffix. No value is computed here, and total is not derived from cost and tax.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Invoices implements Serializable {
    /**
     * The date is kept as the raw string from the JSON, without parsing or a fixed format.
     */
    @SerializedName("date")
    private String dateFattura;
    @SerializedName("cost")
    private double costFattura;
    @SerializedName("tax")
    private double taxFattura;
    @SerializedName("total")
    private double totalFattura;
    /**
     * Primitive, so a missing "id" reads as 0.
     */
    @SerializedName("id")
    private long idFattura;

    public double getCostFattura() {
        return costFattura;
    }

    public String getDateFattura(){
        return dateFattura;
    }

    public long getIdFattura(){
        return idFattura;
    }

    public double getTaxFattura() {
        return taxFattura;
    }

    public double getTotalFattura() {
        return totalFattura;
    }

    public void setCostFattura(double costFattura){
        this.costFattura = costFattura;
    }

    public void setDateFattura(String date){
    this.dateFattura = date;
    }

    public void setIdFattura(long id){
        this.idFattura = id;
    }

    public void setTaxFattura(double taxFattura) {
        this.taxFattura = taxFattura;
    }

    public void setTotalFattura(long totalFattura){
        this.totalFattura = totalFattura;
    }
}
