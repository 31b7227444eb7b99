/*
 * Same steps as the cancel listener for its own dialog: resumePreview on the activity first, then
 * dismissal of the CustomAlertDialog it was built with.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class PickupQrCodeDismissListener implements View.OnClickListener {

    final PickupQrCodeActivity activity;
    final CustomAlertDialog dialog;

    PickupQrCodeDismissListener(PickupQrCodeActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.resumePreview();
        dialog.dismiss();
    }
}
