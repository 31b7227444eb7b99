/*
 * Holds one rental rating and turns it into the JSON body sent for it. A positive total means an
 * overall rating only, and then the per-aspect fields are not serialised. Otherwise the rental id
 * and each aspect that was set are written.
 */
package com.lorsalia.whitelabel.carsharing;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {
	
	private Long rentalId;
	private Integer easeOfUse;
	private Integer vehicleCleanliness;
	private Integer vehicleAvailability;
	private Integer searchability;
	private Integer serviceEvaluation;
	private Integer total;
	public Long getRentalId() {
		return rentalId;
	}
	public void setEaseOfUse(Integer easeOfUse) {
		this.easeOfUse = easeOfUse;
	}
	public void setVehicleCleanliness(Integer vehicleCleanliness) {
		this.vehicleCleanliness = vehicleCleanliness;
	}
	public void setSearchability(Integer searchability) {
		this.searchability = searchability;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	public void setServiceEvaluation(Integer serviceEvaluation) {
		this.serviceEvaluation = serviceEvaluation;
	}
	@Override
	public String toString() {
		return "Feedback [rentalId=" + rentalId + ", easeOfUse=" + easeOfUse
				+ ", vehicleCleanliness=" + vehicleCleanliness
				+ ", vehicleAvailability=" + vehicleAvailability
				+ ", searchability=" + searchability + ", serviceEvaluation="
				+ serviceEvaluation + ", total=" + total + "]";
	}
	public void setRentalId(Long rentalId) {
		this.rentalId = rentalId;
	}
	public Integer getTotal() {
		return total;
	}
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
		// Example: total 4 gives {"total":"4"} with no rentalId. Total 0 or null, with easeOfUse 3
		// and rentalId 7, gives {"rentalId":7,"easeOfUse":"3"}. Ratings are written as strings and
		// the rental id as a number.
		if(getTotal()!=null && getTotal()>0){
			jsonObject.put("total", Integer.toString(total));
		}else {
		// JSONObject.put with a null value removes the key, so a null rentalId is simply left out.
		jsonObject.put("rentalId", getRentalId());
		if(easeOfUse!=null)
		jsonObject.put("easeOfUse", Integer.toString(easeOfUse));
		if(vehicleCleanliness!=null)
		jsonObject.put("vehicleCleanliness", Integer.toString(vehicleCleanliness));
		if(vehicleAvailability!=null)
		jsonObject.put("vehicleAvailability", Integer.toString(vehicleAvailability));
		if(searchability!=null)
		jsonObject.put("searchability", Integer.toString(searchability));
		if(serviceEvaluation!=null)
		jsonObject.put("serviceEvaluation", Integer.toString(serviceEvaluation));
		}
		}catch (JSONException e) {
			// The partly filled object is still returned after the JSONException is logged.
			DebugLog.error("***",e.getMessage());
		}
		return jsonObject;
	}
	public String toJsonString() {
		final JSONObject jsonObject = toJson();
		return jsonObject.toString();
	}
	public void setVehicleAvailability(Integer vehicleAvailability) {
		this.vehicleAvailability = vehicleAvailability;
		
	}

}
