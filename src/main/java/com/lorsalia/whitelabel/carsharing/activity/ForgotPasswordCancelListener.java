/*
 * Cancel handler that routes each tap through the activity's onBackPressed, so cancelling behaves
 * exactly like the Back key, including any override of it.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Cancel button: same as Back.
 */
class ForgotPasswordCancelListener implements View.OnClickListener {
	final ForgotPasswordActivity activity;

	ForgotPasswordCancelListener(ForgotPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
