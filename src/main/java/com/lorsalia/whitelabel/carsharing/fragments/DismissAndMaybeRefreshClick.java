/*
 * Dismisses a dialog and, depending on a flag fixed at construction, asks the active booking
 * fragment to make sure location is enabled.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissAndMaybeRefreshClick implements View.OnClickListener {

    final ActiveBookingFragment dialogFragment;
    final CustomAlertDialog dialog;
    final boolean refreshOnDismiss;

    DismissAndMaybeRefreshClick(final ActiveBookingFragment owner, final CustomAlertDialog dialog, final boolean refreshOnDismiss) {
        this.dialogFragment = owner;
        this.dialog = dialog;
        this.refreshOnDismiss = refreshOnDismiss;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // The location check runs only after the dismiss, and only when refreshOnDismiss was true.
        if (this.refreshOnDismiss)
            this.dialogFragment.ensureLocationEnabled();
    }
}
