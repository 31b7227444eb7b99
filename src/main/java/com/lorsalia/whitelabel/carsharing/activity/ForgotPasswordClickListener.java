/*
 * Handles a click by finishing the activity held by its ResetFailureReceiver owner and then
 * calling that activity's returnToSplash.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {

    final ForgotPasswordActivity.ResetFailureReceiver owner;

    ForgotPasswordClickListener(ForgotPasswordActivity.ResetFailureReceiver owner) {
        this.owner =  owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.finish();
        owner.activity.returnToSplash();
    }
}
