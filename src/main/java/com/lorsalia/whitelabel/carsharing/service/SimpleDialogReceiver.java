/*
 * Builds plain error dialogs with a single positive listener. showErrorDialog checks, in order,
 * for a translation, an entry in the resource error-code map, a connection error, a missing-rental
 * error and a session-expired message. If none applies it falls back to the configured title and
 * message, then shows the dialog and runs the base handling.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.DialogFactory;

public abstract class SimpleDialogReceiver extends AuthorityResponseReceiver {

	private int titleId;
	private int messageId;
	private android.view.View.OnClickListener positiveListener;

	/**
	 * The no-arg constructor leaves the ids at 0 and the listener null.
	 */
	public SimpleDialogReceiver() {
	}
	
	@Override
	public void showErrorDialog(Context context, Intent intent) {
		Dialog dialog = null;

		String errorMessage = intent.getExtras().getString("message");
		
		if (this.hasTranslation(errorMessage)){
		
			// When the translation itself contains "ERROR CODE", the raw message is shown in
			// parentheses after the generic service error.
			if (!this.translate(errorMessage).contains("ERROR CODE")){
				dialog = DialogFactory.createTitledMessageDialog(context, 
					titleId, this.translate(errorMessage), positiveListener);
			} else {
				dialog = DialogFactory.createTitledMessageDialog(context, 
					titleId,
					context.getResources().getString(R.string.errore_servizio_generico) + " (" + errorMessage + ")", 
					positiveListener);
			}
			
		} else if (hasErrorCode(errorMessage)) {
			int code = getErrorCodeMap().get(errorMessage);
			dialog = DialogFactory.createErrorDialog(context, titleId,
					code, positiveListener);
		} else {
			if (isConnectionError(errorMessage)) {
				dialog = DialogFactory.createErrorDialog(context, R.string.connection_error_title, R.string.connection_error_text,
                        positiveListener);
			} else if (this.isDefaultEnabled() && isNoRentalError(errorMessage)) {
				dialog = DialogFactory.createErrorDialog(context, titleId, messageId,
						new SimpleReloadListener(this, context));
			} else if ("Missing grant type".equals(errorMessage) || "LOGIN_EXPIRED".equals(errorMessage) ||
					(context.getString(R.string.errore_response_null).equals(errorMessage))) {
				dialog = DialogFactory.createErrorDialog(context, R.string.sessione_scaduta_title, R.string.sessione_scaduta_msg, positiveListener);
			} else {
				dialog = DialogFactory.createErrorDialog(context, titleId, messageId, positiveListener);
			}
		}
		// The dialog is shown only if the factory returned one.
		if(dialog != null)
			dialog.show();
		super.showErrorDialog(context, intent);
	}

	public SimpleDialogReceiver(int titleId, int messageId,
			View.OnClickListener positiveListener) {
		super();
		this.titleId = titleId;
		this.messageId = messageId;
		this.positiveListener = positiveListener;
	}
	
}
