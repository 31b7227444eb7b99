/*
 * Drop-off date handler that opens the activity's date picker for the tapped view, then disables
 * the drop-off date field.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class B2BDropoffDateClickListener implements View.OnClickListener {
    final B2BModifyBookingActivity activity;

    B2BDropoffDateClickListener(B2BModifyBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.datePickerHandler(v);
        // Nothing in this listener enables the field again.
        this.activity.dropoffDateField.setEnabled(false);
    }
}
