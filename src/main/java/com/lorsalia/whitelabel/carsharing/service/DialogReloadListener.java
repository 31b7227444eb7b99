/*
 * Click listener that restarts SplashActivity through its ExtendedDialogReceiver owner; it is
 * attached to the missing-rental error dialog.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.content.Context;
import android.view.View;

class DialogReloadListener implements View.OnClickListener {
	final ExtendedDialogReceiver owner;
	final Context context;

	DialogReloadListener(ExtendedDialogReceiver owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		owner.restartSplash(context);
	}
}
