package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * Dismiss the attached dialog and possibly finish the underlying activity.
 */
class DialogDismissClickListener implements View.OnClickListener {

    final RicaricaSessionActivity activity;
    final CustomAlertDialog dialog;
    final boolean finishOnClose;

    DialogDismissClickListener(RicaricaSessionActivity activity, CustomAlertDialog dialog, boolean finishOnClose) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it is not left attached to an activity that is
        // finishing.
        dialog.dismiss();
        if(finishOnClose) {
            activity.finish();
        }
    }
}
