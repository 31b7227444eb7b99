/*
 * Closes the CustomAlertDialog given at construction when its button is tapped; the click touches
 * only the dialog, not the stored activity.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class PickupConfermaDismissListener implements View.OnClickListener {

    final PickupConfermaActivity activity;
    final CustomAlertDialog dialog;

    PickupConfermaDismissListener(PickupConfermaActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
