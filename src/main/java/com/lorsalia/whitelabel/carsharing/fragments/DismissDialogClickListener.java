/*
 * Closes the given CustomAlertDialog when its button is clicked and does nothing else, leaving the
 * owning BookingMapFragment as it is.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissDialogClickListener implements View.OnClickListener {
    final BookingMapFragment fragment;
    final CustomAlertDialog dialog;

    DismissDialogClickListener(BookingMapFragment owner, CustomAlertDialog customAlertDialog) {
        this.fragment = owner;
        this.dialog = customAlertDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
