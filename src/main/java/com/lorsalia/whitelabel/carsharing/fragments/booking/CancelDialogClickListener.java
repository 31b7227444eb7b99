/*
 * Dismisses the dialog it was built with when clicked. The stored fragment reference is never read
 * by onClick.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class CancelDialogClickListener implements View.OnClickListener {

    final ParkingLotBookingFragment bookingForm;

    final CustomAlertDialog dialog;

    CancelDialogClickListener(ParkingLotBookingFragment bookingForm, CustomAlertDialog dialog) {
        this.bookingForm = bookingForm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
