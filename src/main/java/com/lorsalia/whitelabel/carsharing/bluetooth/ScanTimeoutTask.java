/*
 * Runs 20 seconds after each scan start. If the scanner is still set, it stops the scan and
 * dismisses the dialog. It then reports a not-found error when no device matched, or resets the
 * counter otherwise. Once onCharacteristicWrite has cleared the scanner, it does nothing.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import com.lorsalia.eppy.carsharing.R;

final class ScanTimeoutTask implements Runnable {
	
	@Override
	public void run() {
		BluetoothController.scanning = false;
		if(BluetoothController.scanner != null) {
			BluetoothController.scanner.stopScan(BluetoothController.scanCallback);
			BluetoothController.scanner.flushPendingScanResults(BluetoothController.scanCallback);
			
			BluetoothController.progress.dismiss();
			
			if(BluetoothController.deviceCounter == 0) {
				BluetoothController.showCommandError(R.string.dispositivo_bt_non_trovato, BluetoothController.activity.getString(R.string.dispositivo_bt_non_trovato_text));
			} else {
				BluetoothController.deviceCounter = 0;
			}
		}
	}
}
