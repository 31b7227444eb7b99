/*
 * Closes the dialog it was constructed with on click. Only that dialog is used; the
 * ParkingLotBookingFragment it keeps is never touched by onClick.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissDialogClickListener implements View.OnClickListener {

    final ParkingLotBookingFragment bookingForm;

    final CustomAlertDialog dialog;

    DismissDialogClickListener(ParkingLotBookingFragment bookingForm, CustomAlertDialog dialog) {
        this.bookingForm = bookingForm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
