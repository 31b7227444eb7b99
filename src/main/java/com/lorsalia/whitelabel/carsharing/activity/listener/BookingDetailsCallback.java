/*
 * Single-method callback that receives a BookingDetails object together with a string.
 */
package com.lorsalia.whitelabel.carsharing.activity.listener;

import com.lorsalia.whitelabel.carsharing.model.BookingDetails;

public interface BookingDetailsCallback {
    void onBookingDetails(BookingDetails bookingDetails, String str);
}
