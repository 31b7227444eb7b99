package com.lorsalia.whitelabel.carsharing;

import android.content.Context;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;

import java.io.Serializable;

public class TripSummary implements Serializable {

	private Long distanceMeters;
	private Double weightKg;

	/**
	 * The summary of a rental that the server has just ended (distance in metres, CO2 saved in
	 * kg); null when there is no answer to summarise.
	 */
	public static TripSummary of(RentalDetail rental) {
		if (rental == null) {
			return null;
		}
		TripSummary summary = new TripSummary();
		summary.distanceMeters = rental.getDistanceTraveled();
		summary.weightKg = (double) rental.getSavedCO2();
		return summary;
	}

	/**
	 * Either part is an empty string when its field is null. For example, 12345 m gives "12.3 km".
	 * String.format uses the default locale, so the decimal separator may be a comma.
	 */
	public String formatSummary(Context context){
		return String.format(context.getResources().getString(R.string.riepilogo_text),formatDistance(),formatWeight());
	}

	public String formatDistance(){
		String distanceKm = "";
		if (distanceMeters != null) {
			float _distanceKm = distanceMeters / 1000f;
			distanceKm = String.format("%.1f", _distanceKm) + " km";
		}
		return distanceKm;
	}

	public String formatWeight(){
		String weightKg = "";
		if (this.weightKg != null) {
			weightKg = String.format("%.1f", this.weightKg) + " kg";
		}
		return weightKg;
	}

}
