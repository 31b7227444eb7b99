package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * "No" of the pre-pickup dialog: closes it and forgets the selected vehicle.
 */
class PickupCancelListener implements View.OnClickListener {
    final ListaVeicoliActivity activity;
    final CustomAlertDialog dialog;

    PickupCancelListener(ListaVeicoliActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.selectedVehicle = null;
        dialog.dismiss();
    }
}
