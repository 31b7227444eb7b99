package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Cancel button: same as Back.
 */
class ForgotPasswordSecondListener implements View.OnClickListener {
	final ForgotPasswordActivity activity;

	ForgotPasswordSecondListener(ForgotPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
