/*
 * Notification record mapped by Gson: an id, a type string, a list of NotificationParams under
 * "params", read and creation dates kept as unparsed strings, and two read flags. Fields without
 * @SerializedName are bound to JSON keys that match their own names.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationItem implements Serializable {
    private long idNotification;

    private String type;

    @SerializedName("params")
    private ArrayList<NotificationParams> params;

    /**
     * Filled from the JSON key "read" and separate from ReadIsValue, which comes from "isRead".
     * Nothing in this class keeps the two in step, so a caller must choose which one to test.
     */
    @SerializedName("read")
    private boolean readValue;

    private String readDate;

    private String creationDate;

    @SerializedName("isRead")
    private boolean ReadIsValue;

    public String getCreationDate() {
        return creationDate;
    }

    public long getIdNotification() {
        return idNotification;
    }

    public ArrayList<NotificationParams> getParams() {
        return params;
    }

    public String getReadDate() {
        return readDate;
    }

    public String getType() {
        return type;
    }

    public boolean isReadIsValue() {
        return ReadIsValue;
    }

    public boolean isReadValue() {
        return readValue;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setIdNotification(long idNotification) {
        this.idNotification = idNotification;
    }

    public void setParams(ArrayList<NotificationParams> params) {
        this.params = params;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public void setReadIsValue(boolean readIsValue) {
        ReadIsValue = readIsValue;
    }

    public void setReadValue(boolean readValue) {
        this.readValue = readValue;
    }

    public void setType(String type) {
        this.type = type;
    }
}
