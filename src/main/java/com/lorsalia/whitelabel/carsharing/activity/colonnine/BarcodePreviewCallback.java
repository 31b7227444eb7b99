/*
 * Decodes each camera preview frame with the activity's zbar scanner. On the first frame that
 * yields symbols, it stops the preview and hands the decoded text to the activity. The preview
 * callback is removed at that point, so no more frames arrive until the activity restarts the
 * preview.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.hardware.Camera;
import android.util.Log;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;

class BarcodePreviewCallback implements Camera.PreviewCallback {

    final AbstractBarcodeActivity activity;

    BarcodePreviewCallback(AbstractBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The raw frame bytes are wrapped as a single-channel Y800 image of the current
            // preview size.
            Image barcodeImage = new Image(size.width, size.height, "Y800");
            barcodeImage.setData(data);

            int result = this.activity.scanner.scanImage(barcodeImage);

            // A zero result means nothing was decoded, and the next frame is tried.
            if (result != 0) {
                // Previewing is cleared before the preview stops, so AutoFocusRunnable stops
                // issuing focus requests.
                this.activity.previewing = false;
                this.activity.previewCamera.setPreviewCallback(null);
                this.activity.previewCamera.stopPreview();

                for (Symbol s : this.activity.scanner.getResults()) {
                    // Set for every symbol looked at, so a restart is marked as pending whichever
                    // branch follows.
                    this.activity.previewRestartPending = true;
                    this.activity.barcode = s.getData();
                    Log.d("BARCODE VALUE", this.activity.barcode);
                    // Codes that start with qr_code_prefix are rejected. The first other code goes
                    // to matchBarcode; if there is none, scanning restarts.
                    if (!this.activity.barcode.startsWith(this.activity.getString(R.string.qr_code_prefix))) {
                        this.activity.matchBarcode();
                        return;
                    }
                }
                this.activity.showInvalidCodeToast();
                this.activity.scheduleRestart();
            }
        }
        catch (Exception e) {
            // Any exception is only logged. The frame is dropped, and the preview state stays as
            // it was at the point of failure.
            DebugLog.error("***", e.getMessage());
        }
    }
}
