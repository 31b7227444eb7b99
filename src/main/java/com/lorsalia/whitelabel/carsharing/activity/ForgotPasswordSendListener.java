/*
 * Send handler that forwards each tap to the activity's sendReset; the field checks and the reset
 * request itself are left to the activity.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Send button: requests the password reset.
 */
class ForgotPasswordSendListener implements View.OnClickListener {
	final ForgotPasswordActivity activity;

	ForgotPasswordSendListener(ForgotPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendReset();
	}
}
