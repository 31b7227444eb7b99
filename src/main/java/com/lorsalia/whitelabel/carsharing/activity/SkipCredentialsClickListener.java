package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * "No" on the save-credentials prompt: the credentials are not remembered and the flow goes on.
 */
class SkipCredentialsClickListener implements View.OnClickListener {
	final CustomAlertDialog dialog;
	final BaseLoginActivity owner;

	SkipCredentialsClickListener(BaseLoginActivity owner,
			CustomAlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
		owner.settings.setRememberCredentials(false);
		owner.startTourOrPrivacy();
		AnalyticsUtil.getInstance().trackEvent("L2", "L3", 0);
	}
}
