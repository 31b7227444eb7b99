/*
 * Autofocus callback that, whatever the focus result, posts the activity's autoFocusRetry task on
 * its handler one second later, keeping focus cycling.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.hardware.Camera;

class QrAutoFocusCallback implements Camera.AutoFocusCallback {

    private final QrCodeScannerActivity activity;

    QrAutoFocusCallback(QrCodeScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        this.activity.handler.postDelayed(this.activity.autoFocusRetry, 1000);
    }
}
