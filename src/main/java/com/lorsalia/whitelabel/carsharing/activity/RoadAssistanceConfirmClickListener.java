/*
 * Confirm handler for the road assistance dialog. It closes the dialog, then asks the activity to
 * request call permission.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class RoadAssistanceConfirmClickListener implements View.OnClickListener {
    final RoadAssistanceActivity activity;
    final CustomAlertDialog dialog;

    RoadAssistanceConfirmClickListener(RoadAssistanceActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already gone when any permission prompt appears.
        this.dialog.dismiss();
        this.activity.requestCallPermission();
    }
}
