/*
 * Keeps the enabled state of the booking activity's seatsSpinner in step with a compound button:
 * checked enables the spinner and unchecked disables it.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.widget.CompoundButton;

class B2BCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final B2BModifyBookingActivity activity;

    B2BCheckedChangeListener(B2BModifyBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The spinner's enabled flag always ends equal to isChecked, so a seat choice can be
        // changed only while the button is checked.
        if (isChecked) {
            this.activity.seatsSpinner.setEnabled(true);
        } else {
            this.activity.seatsSpinner.setEnabled(false);
        }
    }
}
