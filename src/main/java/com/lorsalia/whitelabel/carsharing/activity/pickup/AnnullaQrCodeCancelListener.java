/*
 * Click handler for the QR cancellation screen; any tap on its view calls submitAnnulla on the
 * activity it was built with.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class AnnullaQrCodeCancelListener implements View.OnClickListener {

    final PickupAnnullaQrCodeActivity  activity;

    AnnullaQrCodeCancelListener(PickupAnnullaQrCodeActivity activity) {
        this.activity =activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAnnulla();
    }
}
