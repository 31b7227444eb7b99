/*
 * Closes the given dialog when its view is clicked. Nothing else is changed.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissClickListener3 implements View.OnClickListener {
    final ActiveBookingMapClickListener host;
    final CustomAlertDialog dialog;

    DismissClickListener3(ActiveBookingMapClickListener host, CustomAlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The host listener passed to the constructor is not used here.
        dialog.dismiss();
    }
}
