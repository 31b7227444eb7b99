/*
 * Captures ArrayList<BookingDetails> as a runtime generic type for Gson deserialization.
 */
package com.lorsalia.whitelabel.carsharing.task;

import com.google.gson.reflect.TypeToken;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;

import java.util.ArrayList;

final class BookingDetailsListType extends TypeToken<ArrayList<BookingDetails>> {

}
