/*
 * Click handler that asks BaseLoginActivity to start its login screen for a result, with request
 * code 50.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class StartLoginClickListener implements View.OnClickListener {
	final BaseLoginActivity owner;

	StartLoginClickListener(BaseLoginActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.startLoginForResult(50);
	}
}
