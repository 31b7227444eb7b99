/*
 * Connects to the first scanned device whose advertised name contains the token's BLE id; batch
 * results and scan failures are only logged. deviceCounter works as a latch: it is raised before
 * connectGatt, so later results are ignored until init, onCharacteristicWrite or ScanTimeoutTask
 * set it back to 0.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.List;

final class LeScanCallback extends ScanCallback {
	
	@Override
	public void onBatchScanResults(List<ScanResult> results) {
		for(ScanResult result : results) {
			Log.i("ScanResult - Results", result.toString());
		}
	};
	
	@Override
	public void onScanFailed(int errorCode) {
		Log.e("Scan Failed", "Error Code: " + errorCode);
	};
	
	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		Log.i("Ok", "numero counter: " + BluetoothController.deviceCounter);

		if(BluetoothController.deviceCounter == 0) {
			BluetoothDevice device = result.getDevice();
			
			if(device.getName() != null) {
				Log.i("Device name", device.getName());
			}
			
			// Devices without a name never match; the id may appear anywhere in the name.
			if(BluetoothController.deviceCounter == 0 && (device.getName() != null && device.getName().contains(BluetoothController.token.getIdBLE()))) {
				BluetoothController.deviceCounter++;
				Log.i("Ok", "Dentro");
				Log.i("Ok", "numero counter: " + BluetoothController.deviceCounter);
				BluetoothController.connectGatt(device);
			}
		}
	}
}
