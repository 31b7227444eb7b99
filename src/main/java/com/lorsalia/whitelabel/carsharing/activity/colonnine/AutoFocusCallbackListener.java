/*
 * Keeps autofocus running in a loop: each finished focus attempt, whether it succeeded or not,
 * schedules the activity's focus retry task on its handler one second later.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.hardware.Camera;

class AutoFocusCallbackListener implements Camera.AutoFocusCallback {

    final AbstractBarcodeActivity activity;

    AutoFocusCallbackListener(AbstractBarcodeActivity abcActivity) {
        this.activity = abcActivity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        this.activity.handler.postDelayed(this.activity.focusRetryTask, 1000L);
    }
}
