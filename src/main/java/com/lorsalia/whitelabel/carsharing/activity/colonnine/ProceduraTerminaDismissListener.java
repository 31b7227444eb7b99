package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/*
 * Classe per la gestione di eventi associati
 * ad oggetti View nella finestra di dialogo
 * visualizzata sull'activity ProceduraTerminaRicaricaActivity.
 */

class ProceduraTerminaDismissListener implements View.OnClickListener {

	final ProceduraTerminaRicaricaActivity activity;
	final CustomAlertDialog dialog;

	ProceduraTerminaDismissListener(ProceduraTerminaRicaricaActivity activity, CustomAlertDialog dialog) {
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
