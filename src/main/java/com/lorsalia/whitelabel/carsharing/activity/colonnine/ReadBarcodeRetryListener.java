package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/*
 * Classe per la gestione di eventi associati
 * ad oggetti View nella finestra di dialogo:
 * riavvia la preview e chiude la finestra.
 */

class ReadBarcodeRetryListener implements View.OnClickListener {

	final ReadBarcodeActivity activity;
	final CustomAlertDialog dialog;

	ReadBarcodeRetryListener(ReadBarcodeActivity activity, CustomAlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The restart is requested before the dialog closes. It takes effect only if the preview
		// is marked as pending restart.
		activity.restartPreview();
		dialog.dismiss();
	}
}
