/*
 * Click handler that only dismisses the dialog it was built with and does nothing else.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * Un semplice listener che nasconde il dialog.
 */
class DismissClickListener implements View.OnClickListener {
	final CreateBookingActivity activity;
	final CustomAlertDialog dialog;

	DismissClickListener(CreateBookingActivity activity,
			CustomAlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
