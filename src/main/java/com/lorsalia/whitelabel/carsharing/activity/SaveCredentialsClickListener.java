/*
 * Handles the confirm button of a save-credentials dialog. It dismisses the dialog, turns on
 * remember-credentials in the owner's settings, continues with startTourOrPrivacy and records an
 * analytics event.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class SaveCredentialsClickListener implements View.OnClickListener {
	final CustomAlertDialog dialog;
	final BaseLoginActivity owner;

	SaveCredentialsClickListener(BaseLoginActivity owner,
			CustomAlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
		DebugLog.debug("CarSharing", "Salva le credenziali");
		owner.settings.setRememberCredentials(true);
		owner.startTourOrPrivacy();
		// The event is recorded with value 1, after navigation has already been started.
		AnalyticsUtil.getInstance().trackEvent("L2", "L3", 1);
	}
}
