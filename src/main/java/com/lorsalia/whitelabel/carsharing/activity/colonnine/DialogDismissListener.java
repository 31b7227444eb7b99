package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/*
 * Classe per la gestione di eventi associati
 * ad oggetti View nella finestra di dialogo
 * visualizzata in seguito ad una chiamata
 * alla Authority fallita.
 */

class DialogDismissListener implements View.OnClickListener {

    final AbstractInserisciBarcodeActivity activity;
    final CustomAlertDialog dialog;

    DialogDismissListener(AbstractInserisciBarcodeActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closes the error dialog and leaves the activity running.
        dialog.dismiss();
    }
}
