/*
 * Enables the booking activity's seats spinner while the compound button is checked, and disables
 * it while unchecked.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.widget.CompoundButton;

class BookingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CreateBookingActivity_B2B activity;

    BookingCheckedChangeListener(CreateBookingActivity_B2B parent) {
        this.activity = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        // Boolean.TRUE and Boolean.FALSE are unboxed to the primitive that setEnabled takes, so
        // the spinner follows the checked state exactly.
        if(enabled)
            activity.seatsSpinner.setEnabled(Boolean.TRUE);
        else
            activity.seatsSpinner.setEnabled(Boolean.FALSE);
    }
}
