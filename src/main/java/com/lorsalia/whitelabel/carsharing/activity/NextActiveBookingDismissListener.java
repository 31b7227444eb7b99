/*
 * Click listener that dismisses the dialog it holds and then finishes the
 * NextActiveBookingActivity, so one click closes both the dialog and the screen behind it.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class NextActiveBookingDismissListener implements View.OnClickListener {
    final NextActiveBookingActivity activity;
    final CustomAlertDialog dialog;

    NextActiveBookingDismissListener(NextActiveBookingActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.finish();
    }

}
