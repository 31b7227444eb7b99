/*
 * Makes one autofocus request on the activity's preview camera and passes the shared focus
 * callback, so the loop continues; it does nothing once previewing is off or the camera is null.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

class AutoFocusRunnable implements Runnable {

    final AbstractBarcodeActivity activity;

    AutoFocusRunnable(AbstractBarcodeActivity abcActivity) {
        this.activity = abcActivity;
    }

    @Override
    public void run() {
        if ((this.activity.previewing) && (this.activity.previewCamera != null)) {
            this.activity.previewCamera.autoFocus(this.activity.autoFocusCallback);
        }
    }
}
