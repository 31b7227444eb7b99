/*
 * Click handler that closes the given dialog when its view is tapped; the activity reference is
 * stored in the constructor but this handler never reads it.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class AcceptPrivacyDismissListener implements View.OnClickListener {
    final AcceptPrivacyActivity activity;
    final CustomAlertDialog dialog;

    AcceptPrivacyDismissListener(AcceptPrivacyActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
