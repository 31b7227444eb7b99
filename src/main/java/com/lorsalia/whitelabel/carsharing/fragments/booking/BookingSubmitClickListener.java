package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;

class BookingSubmitClickListener implements View.OnClickListener {

    final ParkingLotBookingFragment form;

    BookingSubmitClickListener(ParkingLotBookingFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        // The pickup date field is locked only after submitBooking returns, and nothing here
        // re-enables it.
        form.openDatePicker(v);
        form.pickupDateField.setEnabled(false);
    }
}
