/*
 * View click listener whose only action is to dismiss the CustomAlertDialog passed at
 * construction; the booking activity field is stored but not read here.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ModifyBookingDismissListener implements View.OnClickListener {
    final CreateBookingActivity activity;
    final CustomAlertDialog dialog;

    ModifyBookingDismissListener(CreateBookingActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }

}
