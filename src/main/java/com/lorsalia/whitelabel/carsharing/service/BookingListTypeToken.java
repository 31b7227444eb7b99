/*
 * Gson type token for ArrayList<BookingDetails> that BookingListTask2 uses to read the booking
 * list; the owner field is only stored.
 */
package com.lorsalia.whitelabel.carsharing.service;

import com.google.gson.reflect.TypeToken;

import com.lorsalia.whitelabel.carsharing.model.BookingDetails;

import java.util.ArrayList;

class BookingListTypeToken extends TypeToken<ArrayList<BookingDetails>>{
    final RentalService.BookingListTask2 owner;

    BookingListTypeToken(RentalService.BookingListTask2 owner) {
        super();
        this.owner = owner;
    }
}
