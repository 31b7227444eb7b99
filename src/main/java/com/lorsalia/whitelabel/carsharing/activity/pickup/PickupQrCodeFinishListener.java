/*
 * Ends the QR code pickup flow: the manager's vehicle is cleared and then the activity finishes.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.model.Veicolo;

class PickupQrCodeFinishListener implements View.OnClickListener {

    final PickupQrCodeActivity activity;

    PickupQrCodeFinishListener(PickupQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The cast to Veicolo picks which setVehicle form receives the null.
        activity.pickupManager.setVehicle((Veicolo) null);
        activity.finish();
    }
}
