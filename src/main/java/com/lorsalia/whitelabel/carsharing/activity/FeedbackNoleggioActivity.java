/*
 * Collects a post-rental rating from five star images and five rating bars, then sends it through
 * FeedbackService with a pending intent. When that response arrives, the recap dialog from the
 * "riepilogo" extra is shown, or the flow skips straight on. Skipping clears the pending item and
 * asks RentalService for the rental state. FeedbackResultReceiver then updates RentalAppState and
 * restarts DrawerActivity in a fresh task, on view 9 after a response or 0 on error. A link about
 * doors left open appears only after a Bluetooth closure whose token carries a close command.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.Feedback;
import com.lorsalia.whitelabel.carsharing.FeedbackFactory;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.TripSummary;
import com.lorsalia.whitelabel.carsharing.bluetooth.BluetoothController;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.FeedbackService;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.service.TwoButtonDialogReceiver;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.Map;

public class FeedbackNoleggioActivity extends BaseCarsharingActivity {
	private RentalAppState rentalManager;
	/**
	 * Read from the "chiusura_bt" extra; stays false when that extra is absent.
	 */
	private boolean closedByBluetooth;
	/**
	 * Score sent in the feedback when hasRating is true; otherwise submitFeedback sends 0.
	 */
	int rating;
	/**
	 * Set false in onCreate and true by resetRatings; chooses between rating and 0 in
	 * submitFeedback.
	 */
	boolean hasRating;
	private FeedbackService notificationScheduler;
	private LoadingDialog dialogHelper;
	private RentalService dialogPresenter;
	/**
	 * Holds the receiver for the rental state request made in showErrorDialog.
	 */
	private FeedbackResultReceiver errorDialog;
	ImageView totalStar1;
	ImageView totalStar2;
	ImageView totalStar3;
	ImageView totalStar4;
	ImageView totalStar5;

	/**
	 * Sets all five rating bars back to zero, then marks hasRating true so a later submit uses the
	 * rating field instead of 0.
	 */
	final void resetRatings() {
		((RatingBar) findViewById(R.id.rating_bar_easy_of_use)).setProgress(0);
		((RatingBar) findViewById(R.id.rating_bar_car_cleanliness))
				.setProgress(0);
		((RatingBar) findViewById(R.id.rating_bar_car_availability))
				.setProgress(0);
		((RatingBar) findViewById(R.id.rating_bar_car_findability))
				.setProgress(0);
		((RatingBar) findViewById(R.id.rating_bar_overall_satisfaction))
				.setProgress(0);
		hasRating = true;
	}

	private void showDoorOpenWarning() {
		setupDoorOpenLink();
	}

	/**
	 * Clears the pending item in RentalAppState, then requests the rental state; the receiver
	 * decides which drawer view opens.
	 */
	final void skipFeedback() {
		rentalManager.clearPendingItem();
		showErrorDialog();
	}

	private void setupDoorOpenLink() {
		TextView txt = (TextView) findViewById(R.id.bt_porte_non_chiuse_text);
		txt.setPaintFlags(txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txt.setVisibility(View.VISIBLE);
		txt.setOnClickListener(new FeedbackDoorsOpenListener(this));
	}

	private void setupRatingTouch() {
		((RatingBar) findViewById(R.id.rating_bar_easy_of_use))
				.setOnTouchListener(new FeedbackStarResetTouchListener(this));
		((RatingBar) findViewById(R.id.rating_bar_car_cleanliness))
				.setOnTouchListener(new FeedbackStarResetTouchListener2(this));
		((RatingBar) findViewById(R.id.rating_bar_car_availability))
				.setOnTouchListener(new FeedbackStarResetTouchListener3(this));
		((RatingBar) findViewById(R.id.rating_bar_car_findability))
				.setOnTouchListener(new FeedbackStarResetTouchListener22(this));
		((RatingBar) findViewById(R.id.rating_bar_overall_satisfaction))
				.setOnTouchListener(new FeedbackStarResetTouchListener32(this));
	}

	/**
	 * Shows no dialog itself: it asks RentalService for the rental state with a
	 * FeedbackResultReceiver pending intent. Both outcomes of that receiver restart DrawerActivity
	 * and finish this screen.
	 */
	private void showErrorDialog() {
		dialogPresenter = RentalService.getInstance(this);
		errorDialog = new FeedbackResultReceiver(
				R.string.alert_error_title,
				R.string.splash_dialog_startup_error,
				new FeedbackCloseClickListener(this));
		dialogPresenter.fetchRentalState(errorDialog.getPendingIntent(this));
	}

	protected void submitFeedback() {
		Feedback feedback;

		if (hasRating) {
			feedback = FeedbackFactory.createFeedback(this, rating);
		} else {
			feedback = FeedbackFactory.createFeedback(this, 0);
		}

		// Needs the starting intent to carry extras; a missing "idNoleggioRec" key gives rental id
		// 0.
		feedback.setRentalId(getIntent().getExtras().getLong("idNoleggioRec"));

		scheduleFeedbackAlert(feedback);
		// The recovery rental id is cleared as soon as sending is scheduled, without waiting for
		// the response.
		rentalManager.setRecoveryRentalId(null);
	}

	/**
	 * Shows the "riepilogo" summary in a message dialog when present; with no intent, no extras or
	 * no summary, it falls through to skipFeedback.
	 */
	protected void showRecapOrFinish() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			TripSummary summary = (TripSummary) intent.getExtras().get(
					"riepilogo");
			if (summary != null) {
				Dialog dialog = DialogFactory.createMessageDialog(this,
						R.string.riepilogo_title, summary.formatSummary(this),
						new FeedbackRecapCloseListener(this));
				dialog.setOnKeyListener(new FeedbackBackKeyListener(this));
				dialog.show();
			} else
				skipFeedback();
		} else
			skipFeedback();
	}

	@Override
	public void onBackPressed() {
		DebugLog.debug("CarSharing", "Hai saltato il feedback!");
		// Back sends no feedback but still follows the recap-or-skip path.
		showRecapOrFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_noleggio);

		// A new activity starts with no rating chosen, so an untouched form submits 0.
		hasRating = false;
		rentalManager = RentalAppState.getInstance(getApplicationContext());
		if (getIntent().hasExtra("chiusura_bt"))
			closedByBluetooth = getIntent().getBooleanExtra("chiusura_bt",
					false);

		((Button) findViewById(R.id.feedback_continue_button))
				.setOnClickListener(new FeedbackSendClickListener(this));
		((Button) findViewById(R.id.feedback_cancel_button))
				.setOnClickListener(new FeedbackNoListener(this));

		totalStar1 = (ImageView) findViewById(R.id.total_star_1);
		totalStar2 = (ImageView) findViewById(R.id.total_star_2);
		totalStar3 = (ImageView) findViewById(R.id.total_star_3);
		totalStar4 = (ImageView) findViewById(R.id.total_star_4);
		totalStar5 = (ImageView) findViewById(R.id.total_star_5);
		totalStar1.setOnClickListener(new OneStarClickListener(this));
		totalStar2.setOnClickListener(new TwoStarClickListener(this));
		totalStar3.setOnClickListener(new ThreeStarListener(this));
		totalStar4.setOnClickListener(new FourStarListener(this));
		totalStar5.setOnClickListener(new FiveStarClickListener(this));

		setupRatingTouch();

		notificationScheduler = FeedbackService.getInstance(this);
		// The screen tracker is kept as the listener later attached to the feedback alert
		// receiver.
		dialogHelper = getScreenTracker();

		/*
		 * Se il bluetooth e' attivo, il token ha un comando di chiusura e la
		 * chiusura e' avvenuta via bluetooth, mostra il link sulle porte non
		 * chiuse
		 */
		if (rentalManager.getContextApp().isBluetoothEnabled()
				&& BluetoothController.getToken() != null
				&& BluetoothController.getToken().getClose() != null
				&& closedByBluetooth)
			showDoorOpenWarning();
	}

	/**
	 * Sends the feedback with a FeedbackAlertReceiver pending intent. When the network is down it
	 * also calls showErrorDialog at once, starting the rental state request alongside the pending
	 * send.
	 */
	void scheduleFeedbackAlert(Feedback feedback) {
		AuthorityResponseReceiver alertReceiver = new FeedbackAlertReceiver(
				R.string.alert_error_title, R.string.alert_error_text, null,
				new FeedbackActionClickListener(this, feedback));
		alertReceiver.setListener(dialogHelper);
		PendingIntent pendingIntent = alertReceiver
				.getPendingIntent(FeedbackNoleggioActivity.this);
		notificationScheduler.sendFeedback(feedback, pendingIntent);
		if (!RentalAppState
				.isNetworkAvailable(FeedbackNoleggioActivity.this)) {
			showErrorDialog();
		}
	}

	/**
	 * On a response it moves on to the recap-or-skip path; its second dialog listener gets the
	 * same Feedback object.
	 */
	private class FeedbackAlertReceiver extends TwoButtonDialogReceiver {

		public FeedbackAlertReceiver(int titleId, int messageId,
				View.OnClickListener errListener,
				View.OnClickListener okListener) {
			super(titleId, messageId, errListener, okListener);
		}

		@Override
		protected boolean isDefaultEnabled() {
			return false;
		}

		@Override
		public void handleResponse(Context context, Intent intent) {
			DebugLog.debug("CarSharing", "Passo la palla alla prossima activity");
			showRecapOrFinish();
		}
	}

	private class FeedbackResultReceiver extends SimpleDialogReceiver {

		public FeedbackResultReceiver(int titleId, int messageId,
				View.OnClickListener errListener) {
			super(titleId, messageId, errListener);
		}

		@Override
		public void handleResponse(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			@SuppressWarnings("unchecked")
			Map<String, Object> value = (Map<String, Object>) data.getSerializable("data");
			rentalManager.updateState(value);
			Intent drawer = new Intent(FeedbackNoleggioActivity.this,
					DrawerActivity.class);
			// START_VIEW 9 here and 0 in the error path choose which drawer view opens.
			drawer.putExtra("START_VIEW", 9);
			// NEW_TASK with CLEAR_TASK drops the existing back stack, so back from the drawer
			// cannot return to this screen.
			drawer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(drawer);
			// The receiver unregisters itself before the activity finishes, so it fires once.
			unregister(context);
			finish();
		}

		@Override
		public void showErrorDialog(Context context, Intent intent) {
			Intent drawer = new Intent(FeedbackNoleggioActivity.this,
					DrawerActivity.class);
			drawer.putExtra("START_VIEW", 0);
			drawer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(drawer);
			unregister(context);
			finish();
		}
	}

	@Override
	protected String getScreenName() {
		return "feedback";
	}
}
