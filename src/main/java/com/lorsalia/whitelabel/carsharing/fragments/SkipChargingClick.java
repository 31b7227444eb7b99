/*
 * Skip button of the charging dialog: it dismisses the dialog, then opens the dropoff information
 * with false as the argument.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class SkipChargingClick implements View.OnClickListener {

    final ActiveBookingFragment dialogFragment;
    final CustomAlertDialog dialog;

    SkipChargingClick(final ActiveBookingFragment owner, final CustomAlertDialog dialog) {
        this.dialogFragment = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the dialog is closed before openDropoffInfo runs.
        this.dialog.dismiss();
        this.dialogFragment.openDropoffInfo(false);
    }
}
