/*
 * Shows a live portrait camera preview for reading a charge-point barcode. Preview frames and
 * autofocus results go to callback objects and a ZBar ImageScanner, while subclasses decide what a
 * read code means and how manual entry works. onCreate sets up the flash button and calls
 * initScanner, which opens the camera and puts a CameraPreview at index 0 of the preview frame.
 * onPause releases the camera and clears both camera fields, so the next onResume reopens it,
 * replaces that preview view and, when permission allows, restarts preview and autofocus.
 * restartPreview and scheduleRestart resume scanning later and are gated by previewRestartPending.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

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
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CameraPreview;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;

public abstract class AbstractBarcodeActivity extends BaseCarsharingActivity {

    static {
        // Runs once when the class is loaded, so the native iconv library is in place before any
        // ImageScanner is created.
        System.loadLibrary("iconv");
    }
    Camera camera;
    /**
     * camera is the device opened by openCamera, and previewCamera is assigned from it.
     * releaseCamera nulls both together.
     */
    Camera previewCamera;
    ImageScanner scanner;
    Handler handler;
    // Indica che la preview e' da riavviare
    boolean previewRestartPending = false;
    // Indica se la preview e' attiva
    boolean previewing = true;
    protected String barcode;
    /**
     * Static, so the value is shared by every instance. onCreate sets it to true, and openCamera
     * overwrites it on each call.
     */
    private static boolean cameraFailed;
    /**
     * Static flag set by checkCameraPermission once it asks for the permission. onCreate resets
     * it, and while it is true onResume starts the preview without checking again.
     */
    private static boolean permissionRequested;
    private RentalAppState session;
    private Activity activity;
    private Dialog dialog;
    private CameraPreview cameraPreview;
    private Button flashButton;

    Runnable focusRetryTask
            = new AutoFocusRunnable(this);
    Camera.PreviewCallback previewCallback
            = new BarcodePreviewCallback(this);
    Camera.AutoFocusCallback autoFocusCallback
            = new AutoFocusCallbackListener(this);

    /**
     * Must run after setContentView, since it looks up the preview frame. Any exception stops the
     * rest of the setup and is only logged, so the frame can be left without a preview view.
     */
    private void initScanner() {

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            handler = new Handler();
            previewCamera = openCamera();
            // Crea l'oggetto camera
            scanner = new ImageScanner();
            // crea lo scanner per i barcodes.


            scanner.setConfig(0, Config.X_DENSITY, 3);
            // Symbology 0 applies the density to every symbology. A density of 3 makes the scanner
            // sample every third line in each direction.
            scanner.setConfig(0, Config.Y_DENSITY, 3);

            cameraPreview = new CameraPreview(this, previewCamera, previewCallback, autoFocusCallback);
            FrameLayout preview = findViewById(R.id.cameraPreview_barcode);
            // Index 0 puts the preview under the layout's other children, and onResume relies on
            // this slot when it swaps the view.
            preview.addView(cameraPreview, 0);
            // Crea la view per la preview della fotocamera e la carica

        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }

    }


    /**
     * The preview callback is cleared before release, so no frame is delivered to a released
     * camera. previewCamera and camera become null, which makes onResume take its reopen path.
     */
    private void releaseCamera() {
        // Rilascia la fotocamera
        try {
            if (previewCamera != null) {
                previewing = false;
                previewCamera.setPreviewCallback(null);

                previewCamera.release();
                previewCamera = null;
                camera = null;
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    final void showInvalidCodeToast() {
        Toast.makeText(this, R.string.qr_code_toast_invalid_code,
                Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens the default camera only when none is held, so repeated calls return the same object,
     * and switches the flash off on a fresh open. On failure it sets cameraFailed and returns the
     * camera field, which stays null if Camera.open threw.
     */
    public Camera openCamera() {

        try {
            if (camera == null) {
                camera = Camera.open();
                Camera.Parameters p = camera.getParameters();

                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            }
            DebugLog.error("***", " OK camera");
            cameraFailed = false;
        } catch (Exception e) {
            DebugLog.error("***", " catch camera");
            cameraFailed = true;
        }
        return camera;
    }

    protected abstract void matchBarcode();

    /*
    * Eseguita al click sul bottone
    * di inserimento manuale del codice.
    * */
    public abstract void onInputBarcodeClick(View view);

    public void onCloseButtonClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_abstract_barcode);

        flashButton = (Button) findViewById(R.id.flash_button);
        flashButton.setText(R.string.flash_button_on);
        flashButton.setTag(1);
        flashButton.setOnClickListener(new FlashToggleListener(this));

        // Both static flags are reset for each new screen: no permission request made yet, and the
        // camera counted as failed until openCamera succeeds.
        permissionRequested = false;
        session = RentalAppState.getInstance(this.getApplicationContext());
        activity = this;
        cameraFailed = true;
        DebugLog.debug("CarSharing", "create " + cameraFailed);

        initScanner();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Releasing here makes previewCamera null, which sends the next onResume down the reopen
        // path.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        DebugLog.debug("CarSharing", "===> onResume");
        super.onResume();

        if (dialog != null) {
            dialog.dismiss();
        }
        // Null after onPause, or when the first open failed. On the first onResume after onCreate,
        // the camera from initScanner is still held, so this block is skipped.
        if (previewCamera == null) {
            previewCamera = openCamera();
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview_barcode);
            // Drops the CameraPreview bound to the released camera and puts a new one in the same
            // slot.
            preview.removeViewAt(0);
            cameraPreview = new CameraPreview(this, previewCamera, previewCallback, autoFocusCallback);
            preview.addView(cameraPreview, 0);

            // Once a request has been made, the permission is not checked again. Otherwise
            // checkCameraPermission may ask for it and return false, leaving the preview stopped.
            // Exceptions here, such as from a null camera, are caught and logged.
            if (permissionRequested || checkCameraPermission(this, this)) {
                try {
                    previewCamera.setPreviewCallback(previewCallback);
                    previewCamera.startPreview();
                    previewing = true;
                    previewCamera.autoFocus(autoFocusCallback);
                } catch (Exception e) {
                    DebugLog.error("Error autofocus", e.getMessage());
                    DebugLog.debug("CarSharing", "resume " + cameraFailed);
                }
            }
        }
    }


    /**
     * Does nothing unless previewRestartPending is true. The flag is cleared first, so a second
     * call does not restart again. It then re-attaches the frame callback, starts the preview and
     * triggers autofocus.
     */
    protected void restartPreview() {
        try {
            if (previewRestartPending) {
                previewRestartPending = false;
                previewCamera.setPreviewCallback(previewCallback);
                previewCamera.startPreview();
                previewing = true;
                previewCamera.autoFocus(autoFocusCallback);
            }

        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    protected void scheduleRestart() {
        final Handler h = new Handler();
        // The new Handler is bound to the calling thread's Looper, and the PreviewRestartRunnable
        // runs on it 1500 ms later.
        h.postDelayed(new PreviewRestartRunnable(this), 1500);
    }


    /**
     * Returns true when CAMERA is already granted, or when the SDK is below 23 (M), where no
     * runtime request is made. Otherwise it requests CAMERA with request code 10, sets
     * permissionRequested and returns false.
     */
    public static boolean checkCameraPermission(Context context, Activity activity) {
        int hasCameraPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (!permissions.isEmpty()) {
                PermissionCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 10);
                permissionRequested = true;
                return false;
            }
        }
        return true;
    }

}
