/*
 * Resumes the QR code activity's preview when its view is tapped, without closing any dialog
 * itself.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class PickupQrCodeCloseListener implements View.OnClickListener {

    final PickupQrCodeActivity activity;

    PickupQrCodeCloseListener(PickupQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resumePreview();
    }
}
