/*
 * Runnable that calls the scanner activity's resumePreview; scheduleResume posts it with a delay.
 */
package com.lorsalia.whitelabel.carsharing.activity;

class ScanResumeTask implements Runnable {
    final QrCodeScannerActivity activity;

    ScanResumeTask(QrCodeScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.resumePreview();
    }
}
