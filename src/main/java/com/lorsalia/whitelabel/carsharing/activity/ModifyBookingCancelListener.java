/*
 * Click listener that dismisses the CustomAlertDialog it holds; the CreateBookingActivity
 * reference is kept with it, but onClick touches only the dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ModifyBookingCancelListener implements View.OnClickListener {
    final CreateBookingActivity activity;
    final CustomAlertDialog dialog;

    ModifyBookingCancelListener(CreateBookingActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }

}
