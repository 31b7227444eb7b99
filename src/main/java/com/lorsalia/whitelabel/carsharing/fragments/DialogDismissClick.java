/*
 * Dismisses the given alert dialog on click and does nothing further with the active booking
 * fragment it receives.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DialogDismissClick implements View.OnClickListener {

    final ActiveBookingFragment dialogFragment;
    final CustomAlertDialog dialog;

    DialogDismissClick(final ActiveBookingFragment owner, final CustomAlertDialog dialog) {
        this.dialogFragment = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
