/*
 * Gson-bound pair, read only through its two getters; a field stays null when the JSON element
 * lacks its key.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One name/value parameter of a NotificationItem (INVOICE_NUMBER, INVOICE_AMOUNT,
 * INVOICE_DUE_DATE).
 */
public class NotificationParams implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    public String getName() {
        return name;
    }

    /**
     * The value stays a string whatever the parameter.
     */
    public String getValue() {
        return value;
    }
}
