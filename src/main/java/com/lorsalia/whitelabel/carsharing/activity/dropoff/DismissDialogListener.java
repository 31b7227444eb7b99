/*
 * Click listener bound to one custom alert dialog; a click on the view it is attached to dismisses
 * that dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissDialogListener implements View.OnClickListener {

    final DropoffInfoActivity infoActivity;
    final CustomAlertDialog dialog;

    DismissDialogListener(DropoffInfoActivity infoActivity, CustomAlertDialog dialog) {
        this.infoActivity = infoActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
