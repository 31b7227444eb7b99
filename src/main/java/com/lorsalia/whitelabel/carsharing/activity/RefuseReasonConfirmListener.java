/*
 * Confirm button of the refuse-reason dialog: it stores the dialog's chosen pair in the booking
 * activity's refuseReason and closes the dialog, and unlike the cancel path it leaves
 * forceCarPooling unchanged.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class RefuseReasonConfirmListener implements View.OnClickListener {
    final CreateBookingActivity activity;
    final CustomAlertDialog dialog;

    RefuseReasonConfirmListener(CreateBookingActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Copies the dialog's current selection into refuseReason before closing it.
        activity.refuseReason = dialog.getSelectedPair();
        dialog.dismiss();
    }
}
