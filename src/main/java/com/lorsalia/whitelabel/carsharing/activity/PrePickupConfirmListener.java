package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * "Yes" of the pre-pickup dialog: closes it and locates the user to reserve the selected vehicle.
 */
class PrePickupConfirmListener implements View.OnClickListener {
    final ListaVeicoliActivity activity;
    final CustomAlertDialog dialog;

    PrePickupConfirmListener(ListaVeicoliActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.refreshVehicles();
    }
}
