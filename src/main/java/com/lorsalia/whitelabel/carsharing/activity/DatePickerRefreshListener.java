package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Pickup date field: opens the date/time picker.
 */
class DatePickerRefreshListener implements View.OnClickListener {
    final CreateBookingActivity activity;

    DatePickerRefreshListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.datePickerHandler(v);
    }
}
