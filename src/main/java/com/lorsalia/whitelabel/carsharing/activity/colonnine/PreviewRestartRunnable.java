/*
 * Wraps the activity's restartPreview in a Runnable, so a stopped barcode preview can be posted to
 * a handler and resumed later.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

class PreviewRestartRunnable implements Runnable {

    final AbstractBarcodeActivity activity;

    PreviewRestartRunnable(AbstractBarcodeActivity abcActivity) {
        this.activity = abcActivity;
    }

    @Override
    public void run() {
        this.activity.restartPreview();
    }
}
