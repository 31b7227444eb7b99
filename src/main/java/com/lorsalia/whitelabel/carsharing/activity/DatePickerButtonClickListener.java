/*
 * Hands the clicked view to the activity's shared datePickerHandler, then disables the delivery
 * date field, since a disabled view ignores further clicks.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class DatePickerButtonClickListener implements View.OnClickListener {
    final CreateBookingActivity_B2B activity;

    DatePickerButtonClickListener(CreateBookingActivity_B2B activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.datePickerHandler(v);
        activity.deliveryDateField.setEnabled(false);
    }
}
