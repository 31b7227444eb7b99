/*
 * Click listener that resumes the QR screen's preview and then retries the dropoff confirmation
 * with an alert.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.view.View;

class QrRestartListener implements View.OnClickListener {

    final DropoffQrCodeActivity qrActivity;

    QrRestartListener(DropoffQrCodeActivity qrActivity) {
        this.qrActivity = qrActivity;
    }

    @Override
    public void onClick(View v) {
        qrActivity.resumePreview();
        qrActivity.confirmDropoffWithAlert();
    }

}
