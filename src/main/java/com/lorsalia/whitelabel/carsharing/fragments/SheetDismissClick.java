/*
 * Dismisses the given alert dialog on click and leaves the owning map fragment untouched.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class SheetDismissClick implements View.OnClickListener {

    final BookingMapFragment fragment;
    final CustomAlertDialog dialog;

    SheetDismissClick(final BookingMapFragment owner, final CustomAlertDialog dialog) {
        this.fragment = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        this.dialog.dismiss();

    }
}
