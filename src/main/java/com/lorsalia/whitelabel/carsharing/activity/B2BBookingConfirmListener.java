/*
 * Dialog button handler that copies the dialog spinner's current choice into the activity's
 * selectedRefuseReason, then closes the dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class B2BBookingConfirmListener implements View.OnClickListener {
    final B2BModifyBookingActivity activity;
    final CustomAlertDialog dialog;

    B2BBookingConfirmListener(B2BModifyBookingActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The choice is read before dismiss and may be null when nothing is selected.
        activity.selectedRefuseReason = dialog.getSelectedPair();
        dialog.dismiss();
    }
}
