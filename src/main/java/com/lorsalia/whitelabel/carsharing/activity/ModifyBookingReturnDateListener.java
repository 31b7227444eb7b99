/*
 * Click listener that passes the clicked view to the booking activity's datePickerHandler and
 * afterwards disables the activity's pickupDateEdit field.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class ModifyBookingReturnDateListener implements View.OnClickListener {
    final CreateBookingActivity activity;

    ModifyBookingReturnDateListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.datePickerHandler(v);
        this.activity.pickupDateEdit.setEnabled(false);
    }

}
