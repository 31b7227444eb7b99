/*
 * Top-level error-code dictionary, holding a version, a success flag and one ErrorCodesArrays for
 * each of the JSON keys "it" and "en". The field initializers supply defaults (version -1, empty
 * arrays, success false), and Gson keeps them for missing keys because it builds the object
 * through the default constructor. The static getStringFromCodesArray turns a code into its
 * message.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorCodesDictionary implements Serializable {
    @SerializedName("version")
    private int versionNumber = -1;
    @SerializedName("it")
    private ErrorCodesArrays codesIta = new ErrorCodesArrays();
    @SerializedName("en")
    private ErrorCodesArrays codesEng = new ErrorCodesArrays();
    @SerializedName("success")
    private boolean success = false;

    private void setVersionNumber(String versionNumber) {
    }

    /**
     * Scans codeMappings in order and returns the value of the first pair whose code equals i, so
     * with duplicate codes the first one wins. A null code, a null array or no match gives "ERROR
     * CODE: " plus the code. For example, "E12" with no mapping gives "ERROR CODE: E12", and a
     * null code gives "ERROR CODE: null".
     */
    public static String getStringFromCodesArray(ErrorCodesArrays errorCodesArray, String i) {
        if(i == null || errorCodesArray == null){
            return "ERROR CODE: " + i;
        }
        for(ErrorCodeValuePair v : errorCodesArray.getCodeMappings()){
            if(v.getCode().equals(i)){
                return v.getValue();
            }
        }
        return "ERROR CODE: " + i;
    }

    public ErrorCodesArrays getCodesEng() {
        return codesEng;
    }

    public ErrorCodesArrays getCodesIta() {
        return codesIta;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCodesEng(ErrorCodesArrays codesEng) {
        this.codesEng = codesEng;
    }

    public void setCodesIta(ErrorCodesArrays codesIta) {
        this.codesIta = codesIta;
    }

    /**
     * Boolean.parseBoolean gives true only for "true", ignoring case. Null or any other text, such
     * as "1" or "yes", gives false.
     */
    public void setSuccess(String success) {
        this.success = Boolean.parseBoolean(success);
    }
}
