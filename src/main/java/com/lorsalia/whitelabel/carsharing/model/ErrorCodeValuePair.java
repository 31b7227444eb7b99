package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the dictionary lists (codeMappings, motivazioni, ritardi, carPoolingRefuseReasons),
 * bound to the JSON keys "code" and "value". Spinners show the value.
 */
public class ErrorCodeValuePair implements Serializable {
    @SerializedName("code")
    private String code;
    @SerializedName("value")
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
