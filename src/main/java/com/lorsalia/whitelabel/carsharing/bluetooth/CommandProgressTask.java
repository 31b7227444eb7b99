/*
 * Posted to the UI thread by onServicesDiscovered to change the loading dialog's text to the
 * command-sending message.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import com.lorsalia.eppy.carsharing.R;

class CommandProgressTask implements Runnable {
	final GattCallback gattCallback;
	
	CommandProgressTask(GattCallback gattClb) {
		gattCallback = gattClb;
	}
	
	@Override
	public void run() {		
		BluetoothController.progress.showMessage(BluetoothController.activity.getResources().getString(R.string.bt_invio_comando_in_progress));
	}
}
