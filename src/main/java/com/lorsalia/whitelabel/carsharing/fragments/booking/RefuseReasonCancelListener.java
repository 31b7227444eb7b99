/*
 * Cancel button of the refuse-reason dialog: it sets the form's refuseConfirmed flag and dismisses
 * the dialog, and leaves selectedRefuseReason as it was.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class RefuseReasonCancelListener implements View.OnClickListener {

    final ParkingLotBookingFragment form;

    final CustomAlertDialog dialog;

    RefuseReasonCancelListener(ParkingLotBookingFragment form, CustomAlertDialog dialog) {
        this.form = form;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        form.refuseConfirmed = true;
        dialog.dismiss();
    }
}
