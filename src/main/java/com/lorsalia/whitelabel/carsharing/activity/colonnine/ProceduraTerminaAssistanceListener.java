/*
 * Click listener that forwards the clicked view to ProceduraTerminaRicaricaActivity's
 * onCallAssistanceClick.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

class ProceduraTerminaAssistanceListener implements View.OnClickListener {

	final ProceduraTerminaRicaricaActivity activity;

	ProceduraTerminaAssistanceListener(ProceduraTerminaRicaricaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onCallAssistanceClick(v);
	}
}
