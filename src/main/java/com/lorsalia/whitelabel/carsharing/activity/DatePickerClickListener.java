/*
 * Hands the tapped view to the activity's datePickerHandler; unlike the B2B drop-off listener, it
 * leaves the field enabled.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Delivery date field: opens the date/time picker.
 */
class DatePickerClickListener implements View.OnClickListener {
    final CreateBookingActivity activity;

    DatePickerClickListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.datePickerHandler(v);
    }
}
