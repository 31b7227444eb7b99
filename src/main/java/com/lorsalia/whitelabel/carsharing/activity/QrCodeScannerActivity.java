/*
 * Base screen that scans QR codes from the live camera with the ZBar scanner; subclasses supply
 * the label resources, handleQrCode and onInputTargaClick. The preview feeds frames to
 * QrPreviewCallback, which stops the preview on a decode and either hands the value to
 * handleQrCode or shows a toast and schedules ScanResumeTask to restart after 1.5 s. Autofocus
 * runs as a loop: each completion posts AutoFocusRetryTask one second later, which refocuses only
 * while previewing is true. The camera is opened in onCreate and onResume and released in onPause
 * and onDestroy, and the flag fields are shared with those helper classes.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CameraPreview;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import android.support.v4.content.PermissionChecker;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;

public abstract class QrCodeScannerActivity extends BaseCarsharingActivity {

    static {
        // Loads the native iconv library once, when the class is initialized, which happens before
        // any instance creates its ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * Set by QrPreviewCallback after a decode and cleared by resumePreview, which restarts the
     * preview only while it is true.
     */
    boolean scanned = false;
    /**
     * Gates AutoFocusRetryTask; releaseCamera and a decode clear it, and each preview start sets
     * it.
     */
    boolean previewing = true;
    protected String scannedValue;
    ImageScanner scanner;
    /**
     * Handle cached by openCamera and also used by FlashToggleListener; previewCamera is assigned
     * from openCamera, so both refer to the same object.
     */
    Camera camera;
    private Button flashButton;
    Handler handler;
    /**
     * Field initializers run before onCreate, so these helpers capture this instance; handler
     * itself is only created in initCamera.
     */
    Runnable autoFocusRetry = new AutoFocusRetryTask(this);
    @SuppressWarnings("deprecation")
    Camera previewCamera;
    private CameraPreview cameraPreview;
    @SuppressWarnings("deprecation")
    Camera.PreviewCallback previewCallback = new QrPreviewCallback(this);
    @SuppressWarnings("deprecation")
    Camera.AutoFocusCallback autoFocusCallback = new QrAutoFocusCallback(this);
    private Dialog dialog;
    /**
     * Static, so shared across all instances and subclasses; onCreate clears it and
     * checkCameraPermission sets it when it issues a request.
     */
    private static boolean permissionPending;
    /**
     * Static flag from openCamera: true after a failed open and false after a successful one;
     * onCreate sets it to true before initCamera runs.
     */
    private static boolean cameraError;
    private RentalAppState sessionManager;
    private Activity hostActivity;

    protected abstract void handleQrCode();

    protected abstract int getQrTextResource();

    protected abstract int getQrTitleResource();

    private void initCamera() {
        // Any exception skips the remaining steps and is only logged, so the scanner or the
        // preview view may be left unset.
        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.handler = new Handler();
            this.previewCamera = this.openCamera();
            this.scanner = new ImageScanner();
            // Sets ZBar's scan density to 3 on both axes for all symbologies; a larger density
            // value scans fewer lines per frame.
            this.scanner.setConfig(0, Config.X_DENSITY, 3);
            this.scanner.setConfig(0, Config.Y_DENSITY, 3);
            this.cameraPreview = new CameraPreview(this, this.previewCamera, previewCallback, autoFocusCallback);
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            // Index 0 puts the preview beneath the layout's other children; onResume removes and
            // re-adds at this same index.
            preview.addView(cameraPreview, 0);
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    private void releaseCamera() {
        try {
            if (this.previewCamera != null) {
                this.previewing = false;
                // The callback is cleared before release so no frame reaches QrPreviewCallback on
                // a released camera. Nulling the fields lets onResume reopen it.
                this.previewCamera.setPreviewCallback(null);
                this.previewCamera.release();
                this.previewCamera = null;
                this.camera = null;
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    private void updateLabels() {
        ((TextView) this.findViewById(R.id.qrcode_text)).setText(getQrTextResource());
        ((TextView) this.findViewById(R.id.qrcode_title)).setText(getQrTitleResource());
    }

    final void showInvalidCodeToast() {
        Toast.makeText(this, R.string.qr_code_toast_invalid_code, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the default camera only when none is cached and turns its flash off; later calls
     * return the cached one. On failure cameraError becomes true and the field, possibly null, is
     * returned.
     */
    public Camera openCamera() {
        try {
            if (this.camera == null) {
                this.camera = Camera.open();
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.camera.setParameters(parameters);
            }
            DebugLog.error("***", " OK camera");
            cameraError = false;
        } catch (Exception exception) {
            DebugLog.error("***", " catch camera");
            cameraError = true;
        }
        return camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_qr_code);

        this.flashButton = (Button) this.findViewById(R.id.flash_button);
        this.flashButton.setText(R.string.flash_button_on);
        // Tag 1 marks the torch as off, matching the "on" label; FlashToggleListener reads and
        // flips this tag.
        this.flashButton.setTag(1);
        this.flashButton.setOnClickListener(new FlashToggleListener(this));

        // Cleared on every creation so a permission request from an earlier instance does not let
        // onResume skip the check.
        QrCodeScannerActivity.permissionPending = false;

        this.updateLabels();
        this.sessionManager = RentalAppState.getInstance(this.getApplicationContext());
        this.hostActivity = this;
        cameraError = true;
        DebugLog.debug("CarSharing", "create " + cameraError);
        this.initCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseCamera does nothing once previewCamera is null, so the second release from
        // onPause and onDestroy is a no-op.
        this.releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.releaseCamera();
    }

    @Override
    protected void onResume() {
        DebugLog.debug("CarSharing", "===> onResume");
        super.onResume();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        // previewCamera is null after onPause released it, so the camera is reopened and a new
        // CameraPreview replaces the one at index 0. On the first resume after onCreate it is
        // already set and this block is skipped.
        if (this.previewCamera == null) {
            this.previewCamera = this.openCamera();
            FrameLayout preview = (FrameLayout) this.findViewById(R.id.cameraPreview);
            preview.removeViewAt(0);
            this.cameraPreview = new CameraPreview(this, this.previewCamera, this.previewCallback, this.autoFocusCallback);
            preview.addView(this.cameraPreview, 0);
            // Preview starts when a permission request is already pending, skipping the check, or
            // when the check passes; the check may itself request CAMERA and return false.
            if (QrCodeScannerActivity.permissionPending || checkCameraPermission(this, this)) {
                try {
                    this.previewCamera.setPreviewCallback(this.previewCallback);
                    this.previewCamera.startPreview();
                    this.previewing = true;
                    this.previewCamera.autoFocus(this.autoFocusCallback);
                } catch (Exception ex) {
                    DebugLog.error("Error autofocus", ex.getMessage());
                    DebugLog.debug("CarSharing", "resume " + cameraError);

                }
            }

        }
    }

    /**
     * Restarts frame delivery, preview and autofocus only after a decode set scanned; calling it
     * again before the next decode does nothing.
     */
    public void resumePreview() {
        try {
            if (this.scanned) {
                this.scanned = false;
                this.previewCamera.setPreviewCallback(this.previewCallback);
                this.previewCamera.startPreview();
                this.previewing = true;
                this.previewCamera.autoFocus(this.autoFocusCallback);
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    protected void scheduleResume() {
        // Posts ScanResumeTask after 1500 ms on a new Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new ScanResumeTask(this), 1500);
    }

    public abstract void onInputTargaClick(View v);

    /**
     * On API 23 and above, requests CAMERA with request code 10 when it is not granted, marks the
     * request pending and returns false; in every other case returns true without requesting.
     */
    public static boolean checkCameraPermission(Context context, Activity activity) {
        final int cameraPermissionCheck = PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> neededPermissions = new ArrayList<String>();

            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(Manifest.permission.CAMERA);
            }
            if (!neededPermissions.isEmpty()) {
                PermissionCompat.requestPermissions(activity, neededPermissions.toArray(new String[neededPermissions.size()]),
                        10);
                QrCodeScannerActivity.permissionPending = true;
                return false;
            }
        }

        return true;
    }

    public void onCloseButtonClick(View v) {
        // Finishing triggers onPause and onDestroy, which release the camera.
        this.finish();
    }
}
