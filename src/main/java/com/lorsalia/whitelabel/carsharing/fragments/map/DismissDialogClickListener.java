/*
 * Click handler that closes the custom alert dialog it was built with; the click does nothing
 * beyond dismissing that dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissDialogClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;
    final CustomAlertDialog dialog;

    DismissDialogClickListener(ChargingMapFragment owner, CustomAlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
