/*
 * Click listener that first dismisses the given CustomAlertDialog and then reports result 51
 * through onDialogResult to the activity held by the given LoginExpiredCheck.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DialogDismissListener implements View.OnClickListener {

    final LoginExpiredCheck activity;
    final CustomAlertDialog dialog;

    DialogDismissListener(final LoginExpiredCheck loginExpiredCheck, final CustomAlertDialog customAlertDialog) {
        this.activity = loginExpiredCheck;
        this.dialog = customAlertDialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
        activity.activity.onDialogResult(51);
    }
}
