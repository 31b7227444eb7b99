package com.lorsalia.whitelabel.carsharing.activity;

import android.widget.CompoundButton;

/**
 * Car-pooling check box: the seats spinner is enabled exactly while it is checked.
 */
class CreateBookingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CreateBookingActivity activity;

    CreateBookingCheckedListener(CreateBookingActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        activity.seatsSpinner.setEnabled(enabled);
    }
}
