package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/*
 * Classe per la gestione di eventi associati
 * ad oggetti View nella finestra di dialogo.
 */

class ListaRicaricheDialogListener implements View.OnClickListener {

    final ListaRicaricheActivity activity;
    final CustomAlertDialog dialog;

    ListaRicaricheDialogListener(ListaRicaricheActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog only. The list activity stays on screen.
        dialog.dismiss();
    }
}
