/*
 * Closes the dialog it was built with when the attached view is clicked. The activity reference is
 * stored but not used in this class.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissClickListener implements View.OnClickListener {

    final PickupTargaActivity activity;
    final CustomAlertDialog dialog;

    DismissClickListener(PickupTargaActivity activity,
                         CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
