package com.lorsalia.whitelabel.carsharing.activity;

import android.hardware.Camera;
import android.util.Log;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;

/**
 * Decodes preview frames with ZBar. The first frame that yields a result stops the preview and
 * passes every symbol on.
 */
class QrPreviewCallback implements Camera.PreviewCallback {

    private final QrCodeScannerActivity activity;

    QrPreviewCallback(QrCodeScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Y800 is 8-bit greyscale, one byte per pixel. A 640x480 preview is read as 307200
            // bytes from the start of the frame.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            if (this.activity.scanner.scanImage(barcode) != 0) {
                // Frames are stopped before results are handled, so no new frame arrives while a
                // code is processed.
                this.activity.previewing = false;
                this.activity.previewCamera.setPreviewCallback(null);
                this.activity.previewCamera.stopPreview();
                // Symbols are checked in turn. The first valid one is handled and the rest of the
                // frame is ignored.
                for (Symbol symbol : this.activity.scanner.getResults()) {
                    this.activity.scanned = true;
                    this.activity.scannedValue = symbol.getData();
                    Log.d("QR CODE VALUE", this.activity.scannedValue);
                    // Only values starting with qr_code_prefix reach handleQrCode. If none does, a
                    // toast is shown once, and scanning resumes after 1.5 s.
                    if (this.activity.scannedValue.startsWith(activity.getString(R.string.qr_code_prefix))) {
                        this.activity.handleQrCode();
                        return;
                    }
                }
                this.activity.showInvalidCodeToast();
                this.activity.scheduleResume();
            }
        } catch (Exception e) {
            // Any failure is logged and the frame is dropped, so the camera callback never throws.
            DebugLog.error("***", e.getMessage());
        }
    }
}
