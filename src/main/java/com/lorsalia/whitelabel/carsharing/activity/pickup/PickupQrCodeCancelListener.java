/*
 * Handles a cancel tap on a QR code screen dialog: the activity's preview is resumed through
 * resumePreview before the CustomAlertDialog is dismissed.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class PickupQrCodeCancelListener implements View.OnClickListener {

    final PickupQrCodeActivity activity;
    final CustomAlertDialog dialog;

    PickupQrCodeCancelListener(PickupQrCodeActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.resumePreview();
        dialog.dismiss();
    }
}
