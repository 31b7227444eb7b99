/*
 * Holds one car condition report: two cleanliness flags, a body-damage record, notes and a rental
 * action. toJson builds an org.json object from it, while Gson handles the stored form, using the
 * SerializedName on carBodyIssues.
 */
package com.lorsalia.whitelabel.carsharing;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.model.ProblemiCarrozzeria;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Segnalazione implements Serializable {
	private boolean externallyCleaned;
    private boolean internallyCleaned;

    @com.google.gson.annotations.SerializedName("carBodyIssues")
    private ProblemiCarrozzeria carBodyIssues;
    
	private boolean tiresState;
    
	private String notes;
    
	private String rentalAction;

	/**
	 * Gson uses this no-argument constructor when loading, so a report starts with an empty damage
	 * record even if the stored JSON lacks one.
	 */
	public Segnalazione() {
		this.carBodyIssues = new ProblemiCarrozzeria();
	}
	
	public void setExternallyCleaned(boolean externallyCleaned) {
		this.externallyCleaned = externallyCleaned;
	}

	public void setInternallyCleaned(boolean internallyCleaned) {
		this.internallyCleaned = internallyCleaned;
	}

	public boolean isExternallyCleaned() {
		return externallyCleaned;
	}

	public boolean isInternallyCleaned() {
		return internallyCleaned;
	}

	/**
	 * Booleans go out as the strings "true" or "false", and tiresState is always written as "true"
	 * whatever the field holds. org.json's put drops a key whose value is null, so a null notes or
	 * rentalAction leaves that key out.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("notes", getNotes());
			json.put("internallyCleaned", Boolean.toString(isInternallyCleaned()));
			json.put("externallyCleaned", Boolean.toString(isExternallyCleaned()));
			json.put("tiresState", Boolean.toString(true));
			json.put("carBodyIssues", carBodyIssues.toJSONObject());
			json.put("rentalAction", rentalAction);
		} catch (JSONException e) {
			DebugLog.error("***", e.getMessage());
		}
		return json;
	}

	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public String toString() {
		return "Segnalazione [internallyCleaned=" + internallyCleaned
				+ ", externallyCleaned=" + externallyCleaned + ", carBodyIssues="
				+ carBodyIssues + ", tiresState=" + tiresState + ", notes="
				+ notes + ", rentalAction=" + rentalAction + "]";
	}

    public String getNotes() {
        return notes;
    }

    public ProblemiCarrozzeria getCarBodyIssues() {
        return carBodyIssues;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRentalAction(String rentalAction) {
        this.rentalAction = rentalAction;
    }
}
