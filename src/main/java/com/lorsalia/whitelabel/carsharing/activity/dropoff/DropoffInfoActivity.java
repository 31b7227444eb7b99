/*
 * Runs the drop-off checklist screen, where the user confirms the keys are in the drawer and the
 * belongings are taken, and confirms the charging plug on electric vehicles where a plugged policy
 * exists. onCreate reads the fuel type and the two Bluetooth flags from the launching intent, then
 * binds the radio groups. onNextButtonClick uses those answers and the context app's plugged
 * policy to open the status screen, open the reason screen, or show a warning toast. The three
 * toast fields are shared so that back, cancel and radio changes can withdraw warnings already
 * shown.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CallPhonePermissions;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.activity.DropoffMotivazioneActivity;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class DropoffInfoActivity extends BaseCarsharingActivity {

	RadioGroup keysInDrawerGroup;
	/**
	 * Only the keys and belongings groups decide isChecklistConfirmed.
	 */
	RadioGroup belongingsGroup;
	/**
	 * Hidden unless bindRadioGroups makes it visible, and onNextButtonClick branches on that
	 * visibility.
	 */
	RadioGroup pluggedGroup;

	RadioGroup.OnCheckedChangeListener checkedListener;

	/**
	 * Each toast stays null until a warning is first shown, and each warning call overwrites all
	 * three.
	 */
	Toast firstToast;
	Toast secondToast;
	Toast thirdToast;

	private boolean autoStart = true;
	private boolean fromBluetooth = false;
	private boolean closedByBluetooth = false;
	
	private ContextApp contextApp;

	
	/**
	 * Stays null unless the intent carries "fuel_supply", and only the value "ELECTRICITY" can
	 * reveal the plugged group.
	 */
	String fuelSupply = null;
	final void onCallAssistanceClick(View view) {
        CallPhonePermissions.requestCallPhonePermission(this, this);
	}

	/**
	 * The null checks cover the case where no warning has been shown yet.
	 */
	private void cancelToasts() {
		if (firstToast != null)
			firstToast.cancel();
		if (secondToast != null)
			secondToast.cancel();
		if (thirdToast != null)
			thirdToast.cancel();
	}

	private void cancelAndFinish() {
		DebugLog.debug("CarSharing", "Cancel");
		cancelToasts();
		finish();
	}

	/**
	 * Needs the layout, fuelSupply and contextApp set first, so onCreate calls it after those. The
	 * equals test runs first, so contextApp is dereferenced only for electric vehicles.
	 */
	private void bindRadioGroups() {
		keysInDrawerGroup = (RadioGroup) findViewById(R.id.keys_in_drawer_radio);
		belongingsGroup = (RadioGroup) findViewById(R.id.belongings_radio);
		pluggedGroup = (RadioGroup) findViewById(R.id.presa_attaccata_radio);
		if ("ELECTRICITY".equals(fuelSupply) && contextApp.existsPluggedPolicy()) {
			pluggedGroup.setVisibility(View.VISIBLE);
		}
	}

	private void showChargingDialog() {
		final CustomAlertDialog alertDialog = new CustomAlertDialog(this);

		final Resources resources = getResources();
		String message = resources.getString(R.string.reminder_3_bis);

		alertDialog.setTitle(resources.getString(R.string.avvio_ricarica_title));
		alertDialog.setMessage(message);
		alertDialog.setImage(R.drawable.check, -1, -1);
		alertDialog.setImageVisible(true);
		// The single confirm button closes the dialog through DismissDialogListener.
		alertDialog.setConfirmButton(R.string.button_fatto, new DismissDialogListener(this, alertDialog));
		alertDialog.show();
	}

	/**
	 * The same long message is queued three times, so it stays on screen for three toast
	 * durations.
	 */
	private void showNotAllowedToast() {
		firstToast = Toast.makeText(this, getString(R.string.dropoff_info_continue_not_allowed), Toast.LENGTH_LONG);
		firstToast.show();
		secondToast = Toast.makeText(this, getString(R.string.dropoff_info_continue_not_allowed), Toast.LENGTH_LONG);
		secondToast.show();
		thirdToast = Toast.makeText(this, getString(R.string.dropoff_info_continue_not_allowed), Toast.LENGTH_LONG);
		thirdToast.show();
	}

	private void showPluggedPolicyToast() {
		firstToast = Toast.makeText(this, getString(R.string.dropoff_info_continue_not_allowed_plugged_policy), Toast.LENGTH_LONG);
		firstToast.show();
		secondToast = Toast.makeText(this, getString(R.string.dropoff_info_continue_not_allowed_plugged_policy), Toast.LENGTH_LONG);
		secondToast.show();
		thirdToast = Toast.makeText(this, getString(R.string.dropoff_info_continue_not_allowed_plugged_policy), Toast.LENGTH_LONG);
		thirdToast.show();
	}

	/**
	 * If the error-code dictionary is not loaded, this only starts the fetch behind a loading
	 * dialog and does not navigate, so the user must press continue again.
	 */
	private void proceedToMotivation() {
		if (carsharingSession.getErrorCodesDictionary() == null) {
			// error codes not loaded yet: fetch them while showing the loading dialog
			screenTracker = new LoadingDialog(this);
			screenTracker.showLoading();
			carsharingSession.fetchErrorCodes(screenTracker);
		} else {
			DebugLog.debug("CarSharing", "Dropoff - Motivazione");
			// the reason screen hands the drop-off position on
			startActivity(new Intent(this, DropoffMotivazioneActivity.class).putExtras(getIntent()));
		}
	}

	private void openStatoActivity() {
		DebugLog.debug("CarSharing", "Passo la palla alla QRCODEACTIVITY");
		// Missing position extras default to 0.0, and the Bluetooth flags pass through unchanged.
		Intent nextIntent = new Intent(this, DropoffStatoActivity.class);
		nextIntent.putExtra("lat", getIntent().getDoubleExtra("lat", 0.00));
		nextIntent.putExtra("lon", getIntent().getDoubleExtra("lon", 0.00));
		nextIntent.putExtra("accuracy", getIntent().getDoubleExtra("accuracy", 0.00));
		nextIntent.putExtra("FROM_BT", fromBluetooth);
		nextIntent.putExtra("chiusura_bt", closedByBluetooth);
		startActivity(nextIntent);
	}

	protected boolean isChecklistConfirmed() {
		// An unanswered group returns -1, so it fails the test just as a "no" answer does.
		return (keysInDrawerGroup.getCheckedRadioButtonId() == R.id.keys_in_drawer_yes) && (belongingsGroup.getCheckedRadioButtonId() == R.id.belongings_yes);
	}

	@Override
	public void onBackPressed() {
		cancelToasts();
		super.onBackPressed();
	}

	public void onCancelButtonClick(View view) {
		AnalyticsUtil.getInstance().trackEvent("P3", "cancel");	
		cancelAndFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dropoff_info);

		if (getIntent().hasExtra("fuel_supply")) {
			fuelSupply = getIntent().getStringExtra("fuel_supply");
		}

		// Must be set before bindRadioGroups, which reads the plugged policy.
		contextApp = carsharingSession.getContextApp();
		
		if (getIntent().hasExtra("FROM_BT")) {
			fromBluetooth = getIntent().getBooleanExtra("FROM_BT", false);
		}

		if (getIntent().hasExtra("chiusura_bt")) {
			closedByBluetooth = getIntent().getBooleanExtra("chiusura_bt", false);
		}

		bindRadioGroups();
		
		TextView btnLeggiIstruzioni = (TextView)findViewById(R.id.leggi_istruzioni_label);
		btnLeggiIstruzioni.setOnClickListener(new InstructionsClickListener(this));

		TextView callAssistance = (TextView) findViewById(R.id.dropoff_info_call_assistance);
		Resources res = getResources();
		String label = res.getString(R.string.label_for_call);
		int labelColor = res.getColor(R.color.black_corporate);
		SpanHelper.highlightText(callAssistance, label, labelColor, new CallAssistanceListener(this));

		// Attached to the belongings and keys groups only, not to the plugged group.
		checkedListener = new ToastCancelListener(this);

		RadioGroup rg1 = (RadioGroup) findViewById(R.id.belongings_radio);
		rg1.setOnCheckedChangeListener(checkedListener);
		RadioGroup rg2 = (RadioGroup) findViewById(R.id.keys_in_drawer_radio);
		rg2.setOnCheckedChangeListener(checkedListener);

		// The flag is cleared before the dialog opens, so the dialog appears once for each time
		// the session sets it.
		if (carsharingSession.isLocationEnabled()) {
			carsharingSession.setLocationEnabled(false);
			showChargingDialog();
		}

	}

	public void onNextButtonClick(View arg0) {
		AnalyticsUtil.getInstance().trackEvent("P3", "continue");	
		if (isChecklistConfirmed()) {
			// Visibility stands for "electric with a plugged policy". For example, if the user
			// answers "no" to the plug and the policy is not optional, a required policy shows the
			// toast and any other policy opens the reason screen.
			if (pluggedGroup.getVisibility() == View.VISIBLE) {
				if ((pluggedGroup.getCheckedRadioButtonId() == R.id.presa_attaccata_yes) || (contextApp.isPluggedPolicyOptional())) {
					openStatoActivity();
				} else {
					if (contextApp.isPluggedPolicyRequired()) {
						showPluggedPolicyToast();
					} else {
						proceedToMotivation();
					}
				}

			} else {
				openStatoActivity();
			}
			
		} else {
			showNotAllowedToast();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected String getScreenName() {
		return "dropOffInfoCar";
	}

}
