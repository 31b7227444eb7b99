package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DialogCloseClickListener implements View.OnClickListener {

    final CustomAlertDialog dialog;
    final RicaricaSessionActivity activity;

    DialogCloseClickListener(RicaricaSessionActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only dismisses. Unlike DialogDismissClickListener, it never finishes the activity.
        dialog.dismiss();
    }
}
