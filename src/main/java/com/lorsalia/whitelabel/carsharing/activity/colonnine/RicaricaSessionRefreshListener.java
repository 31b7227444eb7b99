/*
 * Click listener that calls RicaricaSessionActivity's restartActivity on every press to reload the
 * session data.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

/**
 * Listener del pulsante per il refresh dei dati.
 */

class RicaricaSessionRefreshListener implements View.OnClickListener {

	final RicaricaSessionActivity activity;

	RicaricaSessionRefreshListener(RicaricaSessionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
    	activity.restartActivity();
	}

}
