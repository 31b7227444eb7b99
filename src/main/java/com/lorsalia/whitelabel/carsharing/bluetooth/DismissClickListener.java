/*
 * Button listener that only dismisses the dialog given at construction; used by the open or close
 * error dialog.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

final class DismissClickListener implements View.OnClickListener {
	
	final CustomAlertDialog dialog;

	DismissClickListener(CustomAlertDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
