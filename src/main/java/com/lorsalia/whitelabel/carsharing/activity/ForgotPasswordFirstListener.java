package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Send button: requests the password reset.
 */
class ForgotPasswordFirstListener implements View.OnClickListener {
	final ForgotPasswordActivity activity;

	ForgotPasswordFirstListener(ForgotPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendReset();
	}
}
