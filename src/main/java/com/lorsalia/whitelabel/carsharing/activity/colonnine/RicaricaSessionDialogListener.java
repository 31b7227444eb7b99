/*
 * Dialog button listener for RicaricaSessionActivity that dismisses the dialog it is attached to,
 * whichever button was pressed.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.content.DialogInterface;

/*
 * Listener che chiude la finestra di dialogo.
 */

class RicaricaSessionDialogListener implements
		DialogInterface.OnClickListener {

	final RicaricaSessionActivity activity;

	RicaricaSessionDialogListener(RicaricaSessionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
