/*
 * Button listener for the error dialog of CloseSuccessReceiver; it finishes the controller's
 * current activity.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final BluetoothController.ErrorReceiver parent;
	
	FinishClickListener(BluetoothController.ErrorReceiver referrer) {
		parent = referrer;
	}
	
	@Override
	public void onClick(View v) {
		BluetoothController.activity.finish();
	}
}
