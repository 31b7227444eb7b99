/*
 * Restarts autofocus on the scanner activity's preview camera with the shared autofocus callback,
 * but only while previewing is true and the camera is not null.
 */
package com.lorsalia.whitelabel.carsharing.activity;

class AutoFocusRetryTask implements Runnable {

    private final QrCodeScannerActivity activity;

    AutoFocusRetryTask(QrCodeScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.previewing && this.activity.previewCamera != null) {
            this.activity.previewCamera.autoFocus(this.activity.autoFocusCallback);
        }
    }
}
