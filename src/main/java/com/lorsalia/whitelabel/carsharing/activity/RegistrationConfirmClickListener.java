package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class RegistrationConfirmClickListener implements View.OnClickListener {
    final RegistrationActivity activity;
    final CustomAlertDialog dialog;

    RegistrationConfirmClickListener(RegistrationActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, then the click is logged, and only then does control pass
        // to the activity's finishWithSuccess.
        this.dialog.dismiss();
        DebugLog.debug("CarSharing", "OK");
        this.activity.finishWithSuccess();
    }
}
