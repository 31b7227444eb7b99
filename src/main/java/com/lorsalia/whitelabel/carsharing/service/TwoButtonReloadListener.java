/*
 * Click listener that restarts SplashActivity through its TwoButtonDialogReceiver owner; it is
 * attached to the missing-rental error dialog.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.content.Context;
import android.view.View;

class TwoButtonReloadListener implements View.OnClickListener {
	final TwoButtonDialogReceiver owner;
	final Context context;

	TwoButtonReloadListener(TwoButtonDialogReceiver owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		owner.restartSplash(context);
	}
}
