/*
 * Click handler that passes each tap to the map fragment's cancel-booking confirmation and does no
 * other work.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class CancelBookingClick implements View.OnClickListener {

    final BookingMapFragment fragment;

    CancelBookingClick(final BookingMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onClick(View view) {

        this.fragment.confirmCancelBooking();
    }
}
