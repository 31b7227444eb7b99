package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

/**
 * Listener del pulsante che deseleziona il veicolo
 * e aggiorna i dati.
 */

class RicaricaSessionStopListener implements View.OnClickListener {

	final RicaricaSessionActivity activity;

	RicaricaSessionStopListener(RicaricaSessionActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(final View v) {
		// Deseleziona il veicolo e aggiorna
		activity.carsharingSession.setVehicleSelected(false);
    	// The selection flag is cleared first, so the refresh runs with no vehicle selected.
    	activity.restartActivity();
	}

}
