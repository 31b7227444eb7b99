/*
 * Click handler that calls submitAnnulla on the plate cancellation activity it was built with,
 * each time its view is tapped.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class AnnullaTargaRetryListener implements View.OnClickListener {

    final PickupAnnullaTargaActivity activity;

    AnnullaTargaRetryListener(PickupAnnullaTargaActivity activity) {
        this.activity =activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAnnulla();
    }
}
