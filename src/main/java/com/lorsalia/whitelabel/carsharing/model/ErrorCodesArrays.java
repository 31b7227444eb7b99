/*
 * Holds one language's lists of code/value pairs: carpooling refusal reasons, code-to-message
 * mappings, delays (key "ritardi") and motivations (key "motivazioni"). ErrorCodesDictionary keeps
 * one instance per language, and its getStringFromCodesArray searches the codeMappings list.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ErrorCodesArrays implements Serializable {
    @SerializedName("carPoolingRefuseReasons")
    private ArrayList<ErrorCodeValuePair> carPoolingRefuseReasons;
    @SerializedName("codeMappings")
    private ArrayList<ErrorCodeValuePair> codeMappings;
    @SerializedName("ritardi")
    private ArrayList<ErrorCodeValuePair> delays;
    @SerializedName("motivazioni")
    private ArrayList<ErrorCodeValuePair> motivations;

    /**
     * Gson runs this no-argument constructor before filling fields. A list whose key is missing
     * from the JSON therefore stays empty rather than null, though an explicit JSON null still
     * overwrites it with null.
     */
    public ErrorCodesArrays() {
        this.motivations = new ArrayList<>();
        this.delays = new ArrayList<>();
        this.carPoolingRefuseReasons = new ArrayList<>();
        this.codeMappings = new ArrayList<>();
    }

    public ArrayList<ErrorCodeValuePair> getCarPoolingRefuseReasons() {
        return this.carPoolingRefuseReasons;
    }

    public ArrayList<ErrorCodeValuePair> getCodeMappings() {
        return this.codeMappings;
    }

    public ArrayList<ErrorCodeValuePair> getDelays() {
        return this.delays;
    }

    public ArrayList<ErrorCodeValuePair> getMotivations() {
        return this.motivations;
    }

    public void setCarPoolingRefuseReasons(ArrayList<ErrorCodeValuePair> carPoolingRefuseReasons) {
        this.carPoolingRefuseReasons = carPoolingRefuseReasons;
    }

    /**
     * The list is stored as given. getStringFromCodesArray iterates it directly, so it must not be
     * null when that lookup runs.
     */
    public void setCodeMappings(ArrayList<ErrorCodeValuePair> codeMappings) {
        this.codeMappings = codeMappings;
    }

    public void setDelays(ArrayList<ErrorCodeValuePair> delays) {
        this.delays = delays;
    }

    public void setMotivations(ArrayList<ErrorCodeValuePair> motivations) {
        this.motivations = motivations;
    }
}
