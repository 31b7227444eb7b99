/*
 * Click handler that dismisses the CustomAlertDialog passed to its constructor, keeping the owning
 * BookingMapFragment beside it.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DismissClickListener2 implements View.OnClickListener {

	final BookingMapFragment parentFragment;
	final CustomAlertDialog dialog;

	DismissClickListener2(BookingMapFragment parentFragment, CustomAlertDialog dialog) {
		this.parentFragment = parentFragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
