/*
 * Posted to the main looper by showCommandError, it builds a two-button dialog. The positive retry
 * button restarts a close through RetryClickListener, and the negative button, labelled by
 * buttonLabel, goes through CloseClickListener. If the activity window is gone, show throws
 * BadTokenException, which is tracked and replaced by a long toast of fallbackMessage.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import android.view.WindowManager;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

final class ErrorDialogTask implements Runnable {
	final int title;
	final String message;
	/**
	 * String resource id: button_annulla in closing mode, button_standard otherwise.
	 */
	final int buttonLabel;
	final String fallbackMessage;

	ErrorDialogTask(int titleRes,
					String messageText,
					int closeButton,
					String fallbackMsg) {
		title = titleRes;
		message = messageText;
		buttonLabel = closeButton;
		fallbackMessage = fallbackMsg;
	}
	
	@Override
	public void run() {
		final CustomAlertDialog dialog = new CustomAlertDialog(BluetoothController.activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.button_riprova, new RetryClickListener(this, dialog));
		dialog.setNegativeButton(buttonLabel, new CloseClickListener(this, dialog));

		// If the activity's window is no longer valid, fall back to a toast.
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			AnalyticsUtil.getInstance().trackEvent("Bluetooth", e.getLocalizedMessage());
			Toast.makeText(BluetoothController.activity, fallbackMessage, Toast.LENGTH_LONG).show();
		}
	}
}
