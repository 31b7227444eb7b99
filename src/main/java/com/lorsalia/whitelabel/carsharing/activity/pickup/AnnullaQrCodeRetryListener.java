package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

/**
 * Retry button handler: resumes scanning on the given activity.
 */
class AnnullaQrCodeRetryListener implements View.OnClickListener {

    final PickupAnnullaQrCodeActivity activity;

    AnnullaQrCodeRetryListener(PickupAnnullaQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resumePreview();
    }
}
