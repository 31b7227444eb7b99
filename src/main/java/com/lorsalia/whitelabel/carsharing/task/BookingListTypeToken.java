/*
 * Gson type token for ArrayList<BookingDetails>: the subclass keeps that generic type at runtime
 * and holds the BookingListTask passed in.
 */
package com.lorsalia.whitelabel.carsharing.task;

import com.google.gson.reflect.TypeToken;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;

import java.util.ArrayList;

class BookingListTypeToken extends TypeToken<ArrayList<BookingDetails>> {
	final BookingListTask bookingListTask;
	BookingListTypeToken(final BookingListTask bookingListTask) {
		this.bookingListTask=bookingListTask;
	}
}
