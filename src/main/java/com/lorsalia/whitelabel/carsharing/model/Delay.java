/*
 * Gson model of a reported delay that maps the JSON keys "minuti", "motivazione" and "commento" to
 * a minute count, a numeric reason code and free text.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Delay implements Serializable {
    @SerializedName("minuti")
    private Long minutes;
    /**
     * The reason is a numeric code, not text. It is boxed, so a missing key stays null.
     */
    @SerializedName("motivazione")
    private Long reason;
    @SerializedName("commento")
    private String comment;

    public String getComment() {
        return this.comment;
    }

    public Long getMinutes() {
        return this.minutes;
    }

    public Long getReason() {
        return this.reason;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMinutes(Long minutes) {
        this.minutes = minutes;
    }

    public void setReason(Long reason) {
        this.reason = reason;
    }
}
