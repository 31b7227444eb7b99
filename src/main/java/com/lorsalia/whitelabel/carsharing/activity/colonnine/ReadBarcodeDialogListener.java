package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/*
 * Classe per la gestione di eventi associati
 * ad oggetti View nella finestra di dialogo.
 */

class ReadBarcodeDialogListener implements View.OnClickListener {

    final ReadBarcodeActivity activity;
    final CustomAlertDialog dialog;

    ReadBarcodeDialogListener(ReadBarcodeActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog. The scanning activity stays open.
        dialog.dismiss();
    }
}
