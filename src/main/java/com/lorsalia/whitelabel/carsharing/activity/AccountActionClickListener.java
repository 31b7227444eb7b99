/*
 * Click handler that forwards each tap on its view to the account activity's saveAccount method,
 * with no check of its own.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class AccountActionClickListener implements View.OnClickListener {
    final AccountActivity activity;

    AccountActionClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.saveAccount();
    }
}
