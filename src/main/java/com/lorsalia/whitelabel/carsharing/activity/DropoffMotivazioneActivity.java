/*
 * Drop-off screen where the user picks a reason from a spinner before going on to
 * DropoffStatoActivity. The list is built from the session's error-code dictionary, in Italian
 * when the device language displays as "italiano" and in English otherwise, with a blank entry at
 * index 0. Continuing stores the chosen motivation code in the session through setCurrentView,
 * while the unplug button stores an empty code and skips the choice. Both routes pass the incoming
 * lat, lon and accuracy extras on and close this screen.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffStatoActivity;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodeValuePair;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodesDictionary;
import com.lorsalia.whitelabel.carsharing.model.MotivationsListOutput;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.ArrayList;
import java.util.Locale;

public class DropoffMotivazioneActivity extends BaseCarsharingActivity {

	private Spinner motivationSpinner;
	private RentalAppState session;
	Button plugDetachedButton;
	/**
	 * Spinner index used by onNextButtonClick; it starts at 0, the blank placeholder, which blocks
	 * continuing.
	 */
	int selectedPosition = 0;

	private void cancelDropoff() {
		DebugLog.debug("CarSharing", "Cancel");
		finish();
	}

	private void initViews() {

		this.plugDetachedButton = ((Button) findViewById(R.id.dropoff_motivazione_plug_detached));

	}

	private void showNotAllowedToast() {
		Toast.makeText(this,
				this.getString(R.string.dropoff_motivation_continue_not_allowed),
				Toast.LENGTH_LONG).show();
	}

	private void proceedToStato() {
		DebugLog.debug("CarSharing", "Continue");
		Intent intent = new Intent(this, DropoffStatoActivity.class);

		// Position extras are copied unchanged and default to 0.0 when the incoming intent lacks
		// them.
		intent.putExtra("lat", getIntent().getDoubleExtra("lat", 0.0D));
		intent.putExtra("lon", getIntent().getDoubleExtra("lon", 0.0D));
		intent.putExtra("accuracy", getIntent().getDoubleExtra("accuracy", 0.0D));

		startActivity(intent);
		// Finishing means Back from the next screen does not return here.
		finish();
	}

	protected boolean isMotivationSelected() {
		// False while the empty placeholder entry ("") is selected
		return !motivationSpinner.getSelectedItem().toString().isEmpty();
	}

	public void onCancelButtonClick(View v) {

		AnalyticsUtil.getInstance().trackEvent("P3", "cancel");
		cancelDropoff();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = RentalAppState.getInstance(this);
		// requestWindowFeature must run before setContentView, which is why it comes first.
		requestWindowFeature(1);
		setContentView(R.layout.activity_dropoff_motivazione);

		// With a null dictionary the list holds only the placeholder, so only the unplug button
		// can move on.
		ArrayList<MotivationsListOutput> motivationArrayList = buildMotivations(session.getErrorCodesDictionary());

		motivationSpinner = (Spinner) findViewById(R.id.motivation_spinner_item);
		ArrayAdapter<MotivationsListOutput> spinnerArrayAdapter = new ArrayAdapter<MotivationsListOutput>(this, R.layout.spinner_custom_item, motivationArrayList);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		motivationSpinner.setAdapter(spinnerArrayAdapter);
		motivationSpinner.setOnItemSelectedListener(new DropoffMotivationSelectListener(this));

		initViews();

	}

	public void onNextButtonClick(View v) {

		AnalyticsUtil.getInstance().trackEvent("P3", "continue");

		// Both checks must pass: the selected text must be non-empty and selectedPosition
		// non-zero. With the placeholder selected, either one fails and the toast is shown.
		if (isMotivationSelected()) {
			if (selectedPosition != 0) {
				// Reads the entry at selectedPosition rather than the spinner's current selection.
				MotivationsListOutput motivationsListOutput = (MotivationsListOutput) motivationSpinner.getItemAtPosition(selectedPosition);
				session.setCurrentView(motivationsListOutput.getMotivationCode());
				proceedToStato();
				return;
			}
		}
		showNotAllowedToast();
	}

	public void onUnplugButtonClick(View v) {
		AnalyticsUtil.getInstance().trackEvent("P3", "continue");
		// An empty code stands in place of a motivation code on this path, and no selection is
		// needed.
		RentalAppState.getInstance(this).setCurrentView("");
		proceedToStato();
	}

	private ArrayList<MotivationsListOutput> buildMotivations(ErrorCodesDictionary errorCodesDictionary) {

		ArrayList<MotivationsListOutput> motivationArrayList = new ArrayList<MotivationsListOutput>();

		// The placeholder goes first so that index 0 always means nothing chosen.
		motivationArrayList.add(new MotivationsListOutput("", ""));

		// getDisplayLanguage names the language in the default locale's own language, so only an
		// Italian locale yields "italiano"; every other locale gets the English list.
		String language = Locale.getDefault().getDisplayLanguage();
		if (errorCodesDictionary != null ) {

			if (language.equals("italiano")) {
				for (ErrorCodeValuePair motivation : errorCodesDictionary.getCodesIta().getMotivations())
					motivationArrayList.add(new MotivationsListOutput(motivation.getCode(), motivation.getValue()));
			} else {
				for (ErrorCodeValuePair motivation : errorCodesDictionary.getCodesEng().getMotivations())
					motivationArrayList.add(new MotivationsListOutput(motivation.getCode(), motivation.getValue()));
			}

		}

		return motivationArrayList;

	}
	
	@Override
	protected String getScreenName() {
		return "dropOffInfoCar";
	}
}
