/*
 * Sends a password-reset request for the typed email through ForgotPasswordTask, with a
 * ResetFailureReceiver pending intent that carries the failure title and text. A successful
 * response shows a success message dialog. Back and the up arrow finish and start LoginActivity,
 * while returnToSplash starts SplashActivity instead.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.ForgotPasswordTask;

/**
 * Presenta un box per l'email e un pulsante per inviare la richiesta di
 * recupero password.
 */
public class ForgotPasswordActivity extends BaseCarsharingActivity {
	final void sendReset() {
		// The email is sent exactly as typed, with no trimming or format check here.
		String email = ((EditText) findViewById(R.id.email)).getText()
				.toString();
		AuthorityResponseReceiver receiver = new ResetFailureReceiver(
				R.string.forgot_password_failure_title,
				R.string.forgot_password_failure_text, null);
		receiver.setListener(getScreenTracker());
		PendingIntent pendingIntent = receiver
				.getPendingIntent(ForgotPasswordActivity.this);
		ForgotPasswordTask forgot = new ForgotPasswordTask(email,
				pendingIntent, ForgotPasswordActivity.this);
		forgot.doExecute();
	}

	/**
	 * finish runs before startActivity; the new activity still starts because finish only
	 * schedules this one's destruction.
	 */
	final void returnToSplash() {
		finish();
		Intent goback = new Intent(this, SplashActivity.class);
		startActivity(goback);
	}

	@Override
	public void onBackPressed() {
		finish();
		Intent goback = new Intent(this, LoginActivity.class);
		startActivity(goback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		((Button) findViewById(R.id.buttonSend))
				.setOnClickListener(new ForgotPasswordSendListener(this));
		((Button) findViewById(R.id.buttonCancel))
				.setOnClickListener(new ForgotPasswordCancelListener(this));
	}

	/**
	 * The failure strings go to SimpleDialogReceiver, and handleResponse handles the success case.
	 */
	class ResetFailureReceiver extends SimpleDialogReceiver {
		/**
		 * Gives listeners that receive this receiver a way to reach the outer activity.
		 */
		final ForgotPasswordActivity activity = ForgotPasswordActivity.this;

		public ResetFailureReceiver(int titleId, int messageId,
				View.OnClickListener listener) {
			super(titleId, messageId, listener);
		}

		@Override
		public void handleResponse(Context context, Intent intent) {
			// The dialog uses the receiver's context, while the text comes from the activity's
			// getString.
			DialogFactory.createMessageDialog(context,
					R.string.forgot_password_success_title,
					getString(R.string.forgot_password_success_text),
					new ForgotPasswordClickListener(this)).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			Intent goback = new Intent(this, LoginActivity.class);
			startActivity(goback);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected String getScreenName() {
		return "DO_NOT_TRACK_SCREEN";
	}
}
