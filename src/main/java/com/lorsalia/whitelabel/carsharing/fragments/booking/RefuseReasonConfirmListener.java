/*
 * Confirm button of the refuse-reason dialog: it copies the dialog's selected item into the form,
 * then closes the dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class RefuseReasonConfirmListener implements View.OnClickListener {

    final ParkingLotBookingFragment form;

    final CustomAlertDialog dialog;

    RefuseReasonConfirmListener(ParkingLotBookingFragment form, CustomAlertDialog dialog) {
        this.form = form;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The selection is read before dismiss, so the stored value is the one picked when the
        // button was pressed.
        form.selectedRefuseReason = dialog.getSelectedItem();
        dialog.dismiss();
    }
}
