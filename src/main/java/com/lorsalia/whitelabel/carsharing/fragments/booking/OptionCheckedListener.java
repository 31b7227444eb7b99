/*
 * Keeps the fragment's seatsSpinner in step with a toggle. Checking the button enables the spinner
 * and unchecking disables it, so the spinner field must be set before the state first changes.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.widget.CompoundButton;

class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ParkingLotBookingFragment form;

    OptionCheckedListener(ParkingLotBookingFragment form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            form.seatsSpinner.setEnabled(Boolean.TRUE);
        } else {
            form.seatsSpinner.setEnabled(Boolean.FALSE);
        }
    }
}
