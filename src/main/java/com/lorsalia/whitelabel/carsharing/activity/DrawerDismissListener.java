/*
 * View click listener that dismisses the CustomAlertDialog given at construction; the drawer
 * activity field is held alongside it and onClick does nothing else.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DrawerDismissListener implements View.OnClickListener {
    final DrawerActivity activity;
    final CustomAlertDialog dialog;

    DrawerDismissListener(DrawerActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }

}
