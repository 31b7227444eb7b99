package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Opens the date picker for the return field, then disables the start date field.
 */
class ModifyBookingReturnDateListener implements View.OnClickListener {
    final ModifyBookingActivity activity;

    ModifyBookingReturnDateListener(ModifyBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.datePickerHandler(v);
        this.activity.startDateField.setEnabled(false);
    }

}
