/*
 * Closes a dialog on a NextActiveBookingFragment and, when built with refreshOnDismiss true, then
 * calls the fragment's showErrorDialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissAndRunClickListener implements View.OnClickListener {
    final NextActiveBookingFragment fragment;
    final CustomAlertDialog dialog;
    final boolean refreshOnDismiss;

    DismissAndRunClickListener(NextActiveBookingFragment owner, CustomAlertDialog customAlertDialog, boolean refreshOnDismiss) {
        this.fragment = owner;
        this.dialog = customAlertDialog;
        this.refreshOnDismiss = refreshOnDismiss;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With refreshOnDismiss false the click only closes the dialog.
        if(refreshOnDismiss) {
            fragment.showErrorDialog();
        }
    }
}
