/*
 * Builds error dialogs whose fallbacks come from createCallAssistanceRetryDialog with both
 * listeners. showErrorDialog picks one dialog by testing, in order, for a translation, an entry in
 * the resource error-code map, a connection error and a missing-rental error, and otherwise uses
 * the configured layout. It then shows that dialog and runs the base handling. Subclasses supply
 * handleResponse and can override isDefaultEnabled to drop the reload case.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.DialogFactory;

public abstract class ExtendedDialogReceiver extends AuthorityResponseReceiver {

	private int layoutId;
	private int titleId;
	private int messageId;
	private android.view.View.OnClickListener positiveListener;
	private android.view.View.OnClickListener negativeListener;

	/**
	 * Leaves the resource ids at 0 and both listeners null.
	 */
	public ExtendedDialogReceiver() {
	}
	
	@Override
	public void showErrorDialog(Context context, Intent intent) {
		Dialog dialog;

		String errorMessage = intent.getExtras().getString("message");
		
		if (this.hasTranslation(errorMessage)){
			// messaggio tradotto, o errore generico se la traduzione riporta un codice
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
			dialog = DialogFactory.createErrorDialog(context, 
				titleId, code, positiveListener);
		} else {
			if (isConnectionError(errorMessage)) {
				dialog = DialogFactory.createCallAssistanceRetryDialog(context, 
								R.layout.alert_call_network, 
								R.string.connection_error_title, 
								R.string.connection_error_text, 
								positiveListener, 
								negativeListener);
			} else if (this.isDefaultEnabled() && isNoRentalError(errorMessage)) {
				// The button restarts the app at SplashActivity instead of calling
				// positiveListener.
				dialog = DialogFactory.createErrorDialog(context, titleId, messageId,
						new DialogReloadListener(this, context));
			} else {
				dialog = DialogFactory.createCallAssistanceRetryDialog(context,
						layoutId, titleId, messageId, positiveListener, negativeListener);
			}
		}
		dialog.show();
		// The base method then shows its own dialog field only if that field is set, and looks the
		// message up in the messages map.
		super.showErrorDialog(context, intent);
	}

	public ExtendedDialogReceiver(int layoutId, int titleId, int messageId,
			View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		super();
		this.titleId = titleId;
		this.messageId = messageId;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		this.layoutId = layoutId;
	}
	
}
