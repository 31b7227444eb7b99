/*
 * Button listener that closes the CustomAlertDialog it was built with; it stores the
 * NextActiveBookingFragment, but onClick only dismisses the dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DialogDismissListener implements View.OnClickListener {

    final NextActiveBookingFragment parentFragment;
    final CustomAlertDialog dialog;

    DialogDismissListener(NextActiveBookingFragment parentFragment, CustomAlertDialog dialog) {
        this.parentFragment = parentFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
