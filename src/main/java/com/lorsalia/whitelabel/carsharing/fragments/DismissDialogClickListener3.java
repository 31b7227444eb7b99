/*
 * Closes the given CustomAlertDialog when its button is clicked and does nothing else, leaving the
 * owning NextActiveBookingFragment as it is.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissDialogClickListener3  implements View.OnClickListener {
    final NextActiveBookingFragment fragment;
    final CustomAlertDialog dialog;

    DismissDialogClickListener3(NextActiveBookingFragment owner, CustomAlertDialog customAlertDialog){
        this.fragment = owner;
        this.dialog = customAlertDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
