/*
 * Negative button of ErrorDialogTask: dismisses the dialog and, unless BluetoothController.closing
 * is set, moves to the dropoff flow through openQrActivity.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class CloseClickListener implements View.OnClickListener {
	final ErrorDialogTask owner;
	final CustomAlertDialog dialog;

	CloseClickListener(ErrorDialogTask own, CustomAlertDialog dlg) {
		owner = own;
		dialog = dlg;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if(!BluetoothController.closing)
			BluetoothController.openQrActivity();
	}
}
