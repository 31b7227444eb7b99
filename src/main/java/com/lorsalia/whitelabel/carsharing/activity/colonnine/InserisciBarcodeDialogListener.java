package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/*
 * Classe per la gestione di eventi associati
 * ad oggetti View nella finestra di dialogo.
 */

class InserisciBarcodeDialogListener implements View.OnClickListener {

    final InserisciBarcodeColonnineActivity activity;
    final CustomAlertDialog dialog;

    InserisciBarcodeDialogListener(InserisciBarcodeColonnineActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog. Unlike the Procedura dismiss listeners, the activity stays open.
        dialog.dismiss();
    }
}
