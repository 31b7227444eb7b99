/*
 * Pickup-date field handler that passes each tap, together with the tapped view, to the activity's
 * datePickerHandler, which opens the date and time picker.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Pickup date field: opens the date/time picker.
 */
class PickupDateClickListener implements View.OnClickListener {
    final CreateBookingActivity activity;

    PickupDateClickListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.datePickerHandler(v);
    }
}
