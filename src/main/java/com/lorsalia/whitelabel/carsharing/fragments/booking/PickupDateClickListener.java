/*
 * Opens the form's date picker for the tapped pickup field, then disables the field so later taps
 * are ignored.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;

class PickupDateClickListener implements View.OnClickListener {

    final ParkingLotBookingFragment form;

    PickupDateClickListener(ParkingLotBookingFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        form.openDatePicker(v);
        form.pickupDateField.setEnabled(false);
    }
}
