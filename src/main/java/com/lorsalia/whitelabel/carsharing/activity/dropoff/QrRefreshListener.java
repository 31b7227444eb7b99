/*
 * Click listener for the QR dropoff screen. It always resumes the preview, then, if pluggedInError
 * is set, opens the motivation screen and clears the flag.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.view.View;

class QrRefreshListener implements View.OnClickListener {

    final DropoffQrCodeActivity qrActivity;

    QrRefreshListener(DropoffQrCodeActivity qrActivity) {
        this.qrActivity = qrActivity;
    }

    @Override
    public void onClick(View v) {
        qrActivity.resumePreview();
        if (qrActivity.pluggedInError) {
            qrActivity.openMotivation();
            qrActivity.pluggedInError = false;
        }
    }

}
