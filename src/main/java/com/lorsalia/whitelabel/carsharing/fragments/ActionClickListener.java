/*
 * Forwards every click on the view it is attached to into toggle() on the
 * ToggleSettingsDialogFragment passed in.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final ToggleSettingsDialogFragment handler;

	ActionClickListener(ToggleSettingsDialogFragment ac) {
		this.handler = ac;
	}

	@Override
	public void onClick(View v) {
		handler.toggle();
	}
}
