/*
 * DialogInterface click handler that dismisses the dialog passed to onClick whatever button was
 * pressed; the stored drawer activity takes no part.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.DialogInterface;

class DrawerDialogDismissListener implements DialogInterface.OnClickListener {
    final DrawerActivity activity;

    DrawerDialogDismissListener(DrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
