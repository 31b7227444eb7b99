package com.lorsalia.whitelabel.carsharing.bluetooth;

import com.lorsalia.eppy.carsharing.R;

/**
 * Must run on the UI thread. It shows the backend update step in the progress dialog.
 */
final class UpdateProgressTask implements Runnable {

	@Override
	public void run() {
		// aggiorno il dialog (faccio vedere il prossimo step, ossia la send bluetooth (e l'eventuale fetch))
		BluetoothController.progress.showMessage(BluetoothController.activity.getResources().getString(R.string.bt_aggiornamento));
		
	}
}
