/*
 * Carries a command over a GATT connection through Android's callbacks, step by step. Connecting
 * triggers service discovery, and onServicesDiscovered finds the token's service and
 * characteristic and writes the open or close bytes. onCharacteristicWrite stops the scan and
 * reads the same characteristic back. onCharacteristicRead turns the first byte into text and
 * tears the connection down. It then submits the server task, shows a closing result dialog, or
 * shows the error. All state is kept in BluetoothController's static fields.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.Segnalazione;

import java.util.Arrays;
import java.util.List;

final class GattCallback extends BluetoothGattCallback {
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		// Notifications are only logged; the result comes from the explicit read.
		Log.i("onCharacteristicChanged", Arrays.toString(characteristic.getValue()));
	}
	
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Success means this text equals string_comando_ok, that is, a first byte of 0x00.
		String errorMessage = BluetoothController.getErrorMessage(characteristic.getValue());
		Log.i("onCharacteristicRead", errorMessage);
		
		gatt.disconnect();
		
		// Normally the same object as the callback's gatt; closing and nulling it lets the next
		// start method or connectGatt begin a fresh connection.
		BluetoothController.gatt.disconnect();
		BluetoothController.gatt.close();
		BluetoothController.gatt = null;
		
		BluetoothController.progress.dismiss();

		if(BluetoothController.activity.getResources().getString(R.string.string_comando_ok).equals(errorMessage)) {
			// Closing mode from initAndClose: the result is reported in a dialog and the flag
			// cleared, with no server task.
			if(BluetoothController.closing) {
				BluetoothController.closing = false;
				BluetoothController.showDialog(R.string.chiusura_veicolo_title, BluetoothController.activity.getString(R.string.chiusura_veicolo_msg_positive));
			}
			else {
				// A close sends the stored report; an open sends null.
				if("close".equals(BluetoothController.action))
					BluetoothController.submitBluetoothTask(BluetoothController.report);
				else
					BluetoothController.submitBluetoothTask((Segnalazione)null);
			}
		} else {
			if(BluetoothController.closing) {
				BluetoothController.closing = false;
				BluetoothController.showDialog(R.string.chiusura_veicolo_title, BluetoothController.activity.getString(R.string.chiusura_veicolo_msg_negative));
			}
			else
				BluetoothController.showCommandError(R.string.title_errore, errorMessage);
		}
		
	}
	
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		try {
			// Waits one second on the callback thread before stopping the scan and reading the
			// result.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Nulling the scanner also makes the pending ScanTimeoutTask skip its work, and the
		// counter reset lets the next scan connect again.
		BluetoothController.scanner.stopScan(BluetoothController.scanCallback);
		BluetoothController.scanner.flushPendingScanResults(BluetoothController.scanCallback);

		BluetoothController.scanner = null;
		BluetoothController.deviceCounter = 0;

		Log.i("onCharacteristicRead", "ho scritto la caratteristica");
		
		// The value read back carries the result code handled in onCharacteristicRead.
		gatt.readCharacteristic(characteristic);
	}
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		Log.i("onConnectionStateChange", "Status: " + status);

		switch (newState) {
		
		case BluetoothProfile.STATE_CONNECTED:
			Log.i("gattCallback", "STATE_CONNECTED");
			// Completion arrives in onServicesDiscovered.
			gatt.discoverServices();
			break;
			
		case BluetoothProfile.STATE_DISCONNECTED:
			Log.e("gattCallback", "STATE_DISCONNECTED");
			// After a drop, the same object is asked to reconnect.
			gatt.connect();
			break;
			
		default:
			Log.e("gattCallback", "STATE_OTHER");
			
		}
	}
	
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		
		BluetoothController.activity.runOnUiThread(new CommandProgressTask(this));
		
		List<BluetoothGattService> services = gatt.getServices();
		
		Log.i("onServicesDiscovered", services.toString());
		
		for(BluetoothGattService service : services) {
			// UUIDs are compared as strings, ignoring case, against the token's text.
			if(service.getUuid().toString().equalsIgnoreCase(BluetoothController.token.getServiceUUID())) {
				for(BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					if(characteristic.getUuid().toString().equalsIgnoreCase(BluetoothController.token.getCharacteristicUUID())) {
						// Any other action leaves the previous commandBytes in place.
						if("open".equals(BluetoothController.action))
							BluetoothController.commandBytes = BluetoothController.token.getOpen();
						else if("close".equals(BluetoothController.action))
							BluetoothController.commandBytes = BluetoothController.token.getClose();
						
						boolean res = characteristic.setValue(BluetoothController.commandBytes);
						characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
						Log.e("RESULT 1", String.valueOf(res));
						// The write goes through the controller's connection; its boolean result
						// is only logged, and the flow continues in onCharacteristicWrite.
						Log.e("RESULT 2", String.valueOf(BluetoothController.gatt.writeCharacteristic(characteristic)));
					}
				}
			}
		}
	}
}
