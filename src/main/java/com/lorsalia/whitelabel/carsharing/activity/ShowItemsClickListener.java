/*
 * On click, closes the given alert dialog and then shows a ChooseBookingDialog for the stored list
 * through the activity's fragment manager, with an empty tag.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.fragments.ChooseBookingDialog;

import java.util.List;

class ShowItemsClickListener implements android.view.View.OnClickListener {
	final CreateBookingActivity activity;
	final CustomAlertDialog dialog;
	final List items;

	ShowItemsClickListener(CreateBookingActivity createbookingactivity,
			CustomAlertDialog customalertdialog, List list) {
		activity = createbookingactivity;
		dialog = customalertdialog;
		items = list;
	}

	public void onClick(android.view.View view) {
		dialog.dismiss();
		(new ChooseBookingDialog(items)).show(activity.getFragmentManager(),
				"");
	}
}
