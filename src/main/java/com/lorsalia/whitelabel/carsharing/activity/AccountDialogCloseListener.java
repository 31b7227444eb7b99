/*
 * Click handler that dismisses the dialog and then finishes the account activity, so the dialog is
 * closed before the screen it was shown on goes away.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class AccountDialogCloseListener implements View.OnClickListener {
    final AccountActivity activity;
    final CustomAlertDialog dialog;

    AccountDialogCloseListener(AccountActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
