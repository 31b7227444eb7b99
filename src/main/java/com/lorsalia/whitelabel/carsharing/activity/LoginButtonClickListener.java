/*
 * Starts a login attempt on the owning LoginActivity each time the bound view is clicked.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginButtonClickListener(LoginActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.attemptLogin();
    }
}
