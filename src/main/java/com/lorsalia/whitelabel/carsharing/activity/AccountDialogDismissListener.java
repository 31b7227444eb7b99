/*
 * Click handler that only dismisses the dialog and leaves the account activity open, unlike the
 * close listener, which also finishes the activity.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class AccountDialogDismissListener implements View.OnClickListener {
    final AccountActivity activity;
    final CustomAlertDialog dialog;

    AccountDialogDismissListener(AccountActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
