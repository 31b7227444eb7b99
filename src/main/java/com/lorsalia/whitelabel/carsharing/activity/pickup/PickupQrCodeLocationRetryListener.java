/*
 * Retries with the Location stored at construction: a tap resumes the preview and passes that same
 * fix to showPickupError again, with no new location request.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.location.Location;
import android.view.View;

class PickupQrCodeLocationRetryListener implements View.OnClickListener {

    final PickupQrCodeActivity activity;
    final Location location;

    PickupQrCodeLocationRetryListener(PickupQrCodeActivity activity, Location location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void onClick(View view) {
        activity.resumePreview();
        activity.showPickupError(location);
    }
}
