/*
 * Collects a minor problem report for a rental: dirty seats, a fine, car body issues and a free
 * comment. isValid decides whether anything at all was reported. toJSONObject and toJSONString
 * produce the JSON form. rentalId is kept on the object but not written into that JSON.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorIssue{
    private Long rentalId;
    private boolean dirtySeats;
    private boolean finedVehicle;
    @SerializedName("carBodyIssues")
    private ProblemiCarrozzeria carBodyIssues;
    private String comment;

    /**
     * The only constructor. Both flags start false, and carBodyIssues and comment start null.
     */
    public MinorIssue(Long rentalId){
        this.rentalId=rentalId;
    }

    public ProblemiCarrozzeria getCarBodyIssues() {
        return carBodyIssues;
    }

    public String getComment() {
        return comment;
    }

    public Long getRentalId() {
        return rentalId;
    }

    public boolean isDirtySeats() {
        return dirtySeats;
    }

    public boolean isFinedVehicle() {
        return finedVehicle;
    }

    /**
     * True if at least one holds: either flag is set, carBodyIssues is non-null and passes
     * isCarrozzeriaValid, or comment is non-empty. With both flags false, carBodyIssues null and
     * comment "", the result is false. A comment of a single space gives true, because only
     * emptiness is checked, not blank text.
     */
    public boolean isValid(){
        if(dirtySeats || finedVehicle){
            return true;
        }else{
            if(carBodyIssues!=null && carBodyIssues.isCarrozzeriaValid()){
                return true;
            }else{
                return comment != null && !comment.isEmpty();
            }
        }
    }

    public void setCarBodyIssues(ProblemiCarrozzeria carBodyIssues) {
        this.carBodyIssues = carBodyIssues;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDirtySeats(boolean dirtySeats) {
        this.dirtySeats = dirtySeats;
    }

    public void setFinedVehicle(boolean finedVehicle) {
        this.finedVehicle = finedVehicle;
    }

    public void setRentalId(Long rentalId) {
        this.rentalId = rentalId;
    }

    public JSONObject toJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The flags are written as the strings "true"/"false", not as JSON booleans, so the
            // receiver sees text values.
            jsonObject.put("dirtySeats", Boolean.toString(this.isDirtySeats()));
            jsonObject.put("finedVehicle", Boolean.toString(this.isFinedVehicle()));
            // Android's JSONObject.put removes the key when the value is null. With no body issues
            // the "carBodyIssues" key is absent rather than null, and the same holds for a null
            // comment.
            jsonObject.put("carBodyIssues", this.carBodyIssues != null ? this.carBodyIssues.toJSONObject() : null);
            jsonObject.put("comment", this.getComment());
        } catch (JSONException e) {
            // On failure the error is only logged, and the partly filled object is still returned.
            DebugLog.error("***", e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Builds a new JSONObject on every call, so the string reflects the current field values.
     */
    public String toJSONString(){
        return this.toJSONObject().toString();
    }
}
