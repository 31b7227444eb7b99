/*
 * Opens the form's date picker for the tapped dropoff field, then disables the field so later taps
 * are ignored.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;

class DropoffDateClickListener implements View.OnClickListener {

    final ParkingLotBookingFragment form;

    DropoffDateClickListener(ParkingLotBookingFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        form.openDatePicker(v);
        form.dropoffDateField.setEnabled(false);
    }
}
