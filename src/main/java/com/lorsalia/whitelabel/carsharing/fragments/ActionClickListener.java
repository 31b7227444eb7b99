package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final ActionController handler;

	ActionClickListener(ActionController ac) {
		this.handler = ac;
	}

	@Override
	public void onClick(View v) {
		// Every click is forwarded, whichever view it came from.
		handler.performAction();
	}
}
