/*
 * Retry button of ErrorDialogTask: dismisses the dialog and runs startClose, since that dialog is
 * only posted when action is "close".
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class RetryClickListener implements View.OnClickListener {
	final ErrorDialogTask owner;
	final CustomAlertDialog dialog;
	
	RetryClickListener(ErrorDialogTask own, CustomAlertDialog dlg) {
		owner = own;
		dialog = dlg;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		BluetoothController.startClose();
	}
}
