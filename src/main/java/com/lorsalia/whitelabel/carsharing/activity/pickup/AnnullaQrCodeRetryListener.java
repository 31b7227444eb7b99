package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

/**
 * Retry button handler that calls retryAnnulla on the given activity.
 */
class AnnullaQrCodeRetryListener implements View.OnClickListener {

    final PickupAnnullaQrCodeActivity activity;

    AnnullaQrCodeRetryListener(PickupAnnullaQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retryAnnulla();
    }
}
