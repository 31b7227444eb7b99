/*
 * Click handler that passes the clicked view to the activity's datePickerHandler and then disables
 * pickupDateField.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class B2BDatePickerClickListener implements View.OnClickListener {
    final B2BModifyBookingActivity activity;

    B2BDatePickerClickListener(B2BModifyBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.datePickerHandler(v);
        // This runs after datePickerHandler returns, so the field ends disabled whatever state
        // that call left it in.
        this.activity.pickupDateField.setEnabled(false);
    }
}
