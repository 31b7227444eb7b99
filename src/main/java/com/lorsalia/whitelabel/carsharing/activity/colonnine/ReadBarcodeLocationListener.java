/*
 * Location callback for ReadBarcodeActivity. A fix stops the scannerController's updates and
 * starts charging, without reading the location.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.location.Location;

import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/*
 * Callback per la gestione degli eventi di ricezione della posizione
 * in ReadBarcodeActivity.
 */

class ReadBarcodeLocationListener implements LocationCallback {

	final ReadBarcodeActivity activity;

	ReadBarcodeLocationListener(ReadBarcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(Location location) {
		activity.scannerController.stopUpdates();
		activity.startCharging();
	}

	@Override
	public void onError(String errorString) {
        // An error dismisses the screen tracker and logs the message. It also calls
        // restartPreview, which acts only when previewRestartPending is set, and then shows the
        // location error dialog.
        activity.screenTracker.dismiss();
		DebugLog.debug("CarSharing", "Errore in ricezione posizione " + errorString);
		activity.restartPreview();
		DialogFactory.createLocationErrorDialog(activity, null).show();
	}

}
