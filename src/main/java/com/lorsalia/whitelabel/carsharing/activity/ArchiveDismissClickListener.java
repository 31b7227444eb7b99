/*
 * Click handler that only closes the dialog it was built with. The stored activity reference is
 * never read by this class.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ArchiveDismissClickListener implements View.OnClickListener {
    final ListaViaggiActivity activity;
    final CustomAlertDialog dialog;

    ArchiveDismissClickListener(ListaViaggiActivity archiveActivity, CustomAlertDialog dialog) {
        this.activity = archiveActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
