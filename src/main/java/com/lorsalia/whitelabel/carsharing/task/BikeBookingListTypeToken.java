/*
 * Named token whose getType() gives Gson the list type for a JSON array of bike rentals; it also
 * holds the BikeBookingList it was built with.
 */
package com.lorsalia.whitelabel.carsharing.task;

import com.google.gson.reflect.TypeToken;
import com.lorsalia.whitelabel.carsharing.model.BikeRentDetails;

import java.util.ArrayList;

/**
 * The subclass keeps ArrayList<BikeRentDetails> readable by Gson despite erasure.
 */
class BikeBookingListTypeToken extends TypeToken<ArrayList<BikeRentDetails>> {
	final BikeBookingList bikeBookingList;
	BikeBookingListTypeToken(final BikeBookingList listBooking) {
		this.bikeBookingList=listBooking;
	}
}
