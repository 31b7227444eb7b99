package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/*
 * Classe per la gestione di eventi associati
 * ad oggetti View nella finestra di dialogo
 * visualizzata sull'activity ProceduraAvvioRicaricaActivity.
 */

class ProceduraAvvioDismissListener implements View.OnClickListener {

    final ProceduraAvvioRicaricaActivity activity;
    final CustomAlertDialog dialog;

    ProceduraAvvioDismissListener(ProceduraAvvioRicaricaActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before finish, so the activity leaves with no dialog still attached
        // to its window.
        dialog.dismiss();
        activity.finish();
    }
}
