/*
 * Cancel button of the refuse-reason dialog: each tap sets the booking activity's forceCarPooling
 * flag to true and then dismisses the dialog, leaving refuseReason as it was.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class RefuseReasonCancelListener implements View.OnClickListener {

    final CreateBookingActivity activity;
    final CustomAlertDialog dialog;

    RefuseReasonCancelListener(CreateBookingActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.forceCarPooling = true;
        dialog.dismiss();

    }
}
