/*
 * Builds error dialogs whose fallbacks are retry dialogs wired to positiveListener and
 * negativeListener. showErrorDialog tries a translation, then the resource error-code map, then a
 * connection error, then a missing-rental error with a reload button, and otherwise the configured
 * retry dialog. It shows the result and runs the base handling, which shows the inherited dialog
 * field only if that field is set.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.DialogFactory;

public abstract class TwoButtonDialogReceiver extends AuthorityResponseReceiver {

	private int titleId;
	private int messageId;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	/**
	 * This is the only constructor, so every instance gets its ids and listeners from the caller.
	 */
	public TwoButtonDialogReceiver(int titleId, int messageId,
			View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		super();
		this.titleId = titleId;
		this.messageId = messageId;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}

	@Override
	public void showErrorDialog(Context context, Intent intent) {
		Dialog dialog ;

		String errorMessage = intent.getExtras().getString("message");

		if (this.hasTranslation(errorMessage))
		{
			// messaggio tradotto, o errore generico se la traduzione riporta un codice
			if (!this.translate(errorMessage).contains("ERROR CODE"))
				dialog = DialogFactory.createTitledMessageDialog(context, titleId,
					this.translate(errorMessage), positiveListener);
			else
				dialog = DialogFactory.createTitledMessageDialog(context,
					titleId, context.getResources().getString(R.string.errore_servizio_generico) + " (" + errorMessage + ")",
					positiveListener);

		} else if (hasErrorCode(errorMessage)) {
			int code = getErrorCodeMap().get(errorMessage);
			dialog = DialogFactory.createErrorDialog(context, titleId, code,
					positiveListener);
		} else {
			if (isConnectionError(errorMessage)) {
				dialog = DialogFactory.createRetryDialog(context,
						 R.string.connection_error_title,
						 R.string.connection_error_text,
						 positiveListener,
						 negativeListener);
			} else if (this.isDefaultEnabled() && isNoRentalError(errorMessage)) {
				// Only the reload listener is attached here, so negativeListener plays no part in
				// this case.
				dialog = DialogFactory.createErrorDialog(context, titleId, messageId,
						new TwoButtonReloadListener(this, context));
			} else {
				dialog = DialogFactory.createRetryDialog(context, titleId,
						messageId, positiveListener, negativeListener);
			}
		}
		dialog.show();
		super.showErrorDialog(context, intent);
	}
}
