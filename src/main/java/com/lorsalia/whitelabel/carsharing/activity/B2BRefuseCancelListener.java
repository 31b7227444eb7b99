/*
 * Dialog button handler that records the refusal by setting the activity's refuseConfirmed flag to
 * true, then closes the dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class B2BRefuseCancelListener implements View.OnClickListener {

    final B2BModifyBookingActivity activity;
    final CustomAlertDialog dialog;

    B2BRefuseCancelListener(final B2BModifyBookingActivity b2BModifyBookingActivity, final CustomAlertDialog dialog) {
        this.activity = b2BModifyBookingActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // The flag is set before dismiss, so whatever reacts to the dialog closing already sees
        // true; nothing here resets it.
        activity.refuseConfirmed = true;
        dialog.dismiss();
    }
}
