/*
 * Hands the clicked view to the activity's shared datePickerHandler, then disables the pickup date
 * field, since a disabled view ignores further clicks.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class DatePickerFieldClickListener implements View.OnClickListener {
    final CreateBookingActivity_B2B activity;

    DatePickerFieldClickListener(CreateBookingActivity_B2B activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.datePickerHandler(v);
        activity.pickupDateField.setEnabled(false);
    }
}
