/*
 * Click listener that hands the clicked view to the booking activity's datePickerHandler, then
 * disables the deliveryDateEdit field on that activity.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class ModifyBookingPickupDateListener implements View.OnClickListener {
    final CreateBookingActivity activity;

    ModifyBookingPickupDateListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.datePickerHandler(v);
        this.activity.deliveryDateEdit.setEnabled(false);
    }

}
