package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DialogDismissListener2 implements View.OnClickListener {
	final CreateBookingActivity activity;
	final CustomAlertDialog dialog;

	DialogDismissListener2(CreateBookingActivity activity,
			CustomAlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * Closes only the dialog; the form stays open to change the criteria.
	 */
	public void onClick(View v) {
		dialog.dismiss();
	}
}
