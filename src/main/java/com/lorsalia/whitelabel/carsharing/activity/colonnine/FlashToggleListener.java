/*
 * Toggles the camera torch from the flash button. The clicked view's Integer tag holds the state:
 * tag 1 turns the torch on and sets the tag to 0, and tag 0 turns it off and sets the tag to 1.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.hardware.Camera;
import android.view.View;
import android.widget.Button;

import com.lorsalia.eppy.carsharing.R;

class FlashToggleListener implements View.OnClickListener {

    final AbstractBarcodeActivity activity;

    FlashToggleListener(AbstractBarcodeActivity abcActivity) {
        this.activity = abcActivity;
    }

    @Override
    public void onClick(View v) {
        Button flashToggle = (Button) this.activity.findViewById(R.id.flash_button);
        flashToggle.setText(R.string.flash_button_on);
        // Each click stores the result of openCamera in the activity's camera field, and the
        // following steps configure and start that camera.
        this.activity.camera = this.activity.openCamera();
        Camera.Parameters cameraParams = this.activity.camera.getParameters();
        // The tag must already hold an Integer, because unboxing a missing tag throws. Any value
        // other than 0 or 1 leaves only the label change made above.
        int flashOn = (Integer)v.getTag();
        switch (flashOn) {
            case 0:
                flashToggle.setText(R.string.flash_button_on);
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.activity.camera.setParameters(cameraParams);
                this.activity.camera.startPreview();
                v.setTag(Integer.valueOf(1));
                break;
            case 1:
                flashToggle.setText(R.string.flash_button_off);
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.activity.camera.setParameters(cameraParams);
                this.activity.camera.startPreview();
                v.setTag(Integer.valueOf(0));
                break;
        }
    }
}
