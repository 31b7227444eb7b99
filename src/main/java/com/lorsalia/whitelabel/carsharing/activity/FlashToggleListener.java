/*
 * Click listener for the scanner's flash button that toggles the camera torch, using the clicked
 * view's integer tag as the current state. It gets the activity's camera through openCamera, which
 * reuses an already open camera. It then sets the flash mode and restarts the preview, and flips
 * the tag and button text for the next click.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.hardware.Camera;
import android.view.View;
import android.widget.Button;

import com.lorsalia.eppy.carsharing.R;

class FlashToggleListener implements View.OnClickListener {

    private final QrCodeScannerActivity activity;

    FlashToggleListener(QrCodeScannerActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        Button button = (Button) this.activity.findViewById(R.id.flash_button);

        // The text is first reset to the "on" label; a tag other than 0 or 1 matches no case and
        // leaves it there.
        button.setText(R.string.flash_button_on);

        this.activity.camera = this.activity.openCamera();
        Camera.Parameters parameters = this.activity.camera.getParameters();

        // Tag 1: torch is off and gets switched on; tag 0: torch is on and gets switched off
        switch ((Integer) v.getTag()) {
            case 1:
                button.setText(R.string.flash_button_off);
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.activity.camera.setParameters(parameters);
                this.activity.camera.startPreview();
                v.setTag(0);
                break;

            case 0:
                button.setText(R.string.flash_button_on);
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.activity.camera.setParameters(parameters);
                this.activity.camera.startPreview();
                v.setTag(1);
                break;
        }
    }
}
