/*
 * Shows the vehicle-condition report form during drop-off, prefilled from the report saved for the
 * pickup rental. The confirm button routes by the Bluetooth flags received from the checklist
 * screen. A Bluetooth close starts the controller's close with the report, a Bluetooth drop-off
 * submits the report as a task, and otherwise openNextScreen picks plate confirmation or QR
 * scanning. Each route builds a new report from the form's current state.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CallPhonePermissions;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.Segnalazione;
import com.lorsalia.whitelabel.carsharing.SegnalazioneForms;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.activity.DropoffConfermaTargaActivity;
import com.lorsalia.whitelabel.carsharing.bluetooth.BluetoothController;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.List;

public class DropoffStatoActivity extends BaseCarsharingActivity {

	private RentalAppState rentalManager;
	/**
	 * Set only in openNextScreen from the list of app views.
	 */
	private AppView currentView;
	
	private boolean fromBluetooth = false;
	private boolean closedByBluetooth = false;
	
	private void openNextScreen() {
		DebugLog.debug("CarSharing", "Passo la palla alla QRCODEACTIVITY");
		List<AppView> appViews = rentalManager.getAppViews();
		for(AppView currAppView : appViews){
			// Names are compared case-insensitively, and if several views match, the last one
			// wins.
			if(currAppView.getName().equalsIgnoreCase(rentalManager.getActiveAppView())){
				currentView = currAppView;
			}
		}
		// When the active view disables QR, the user confirms by plate. Otherwise the QR scanner
		// opens, and both paths get the same extras.
		if(currentView.getViewParameters().isQrDisable()){
			Intent i = new Intent(this, DropoffConfermaTargaActivity.class);
			i.putExtra("lat", getIntent().getDoubleExtra("lat", 0.00));
			i.putExtra("lon", getIntent().getDoubleExtra("lon", 0.00));
			i.putExtra("accuracy", getIntent().getDoubleExtra("accuracy", 0.00));
			i.putExtra("SEGNALAZIONE", SegnalazioneForms.buildSegnalazione(this));
			startActivity(i);
		}
		else{
			Intent i = new Intent(this, DropoffQrCodeActivity.class);
			i.putExtra("lat", getIntent().getDoubleExtra("lat", 0.00));
			i.putExtra("lon", getIntent().getDoubleExtra("lon", 0.00));
			i.putExtra("accuracy", getIntent().getDoubleExtra("accuracy", 0.00));
			i.putExtra("SEGNALAZIONE", SegnalazioneForms.buildSegnalazione(this));
			startActivity(i);
		}
	}
	
	public void onCallAssistanceClick(View view) {
		AnalyticsUtil.getInstance().trackEvent("P3", "call");	
		CallPhonePermissions.requestCallPhonePermission(this, this);
	}

	public void onCancelButtonClick(View view) {
		AnalyticsUtil.getInstance().trackEvent("P3", "cancel");	
		finish();
	}

	public void onConfirmButtonClick(View view) {
		// The close check comes first, so when both flags are true the close path runs.
		if (closedByBluetooth) {
			BluetoothController.getInstance().initWithReport(this, SegnalazioneForms.buildSegnalazione(this));
			BluetoothController.getInstance();
			BluetoothController.startClose();
		} else if (fromBluetooth) {
			BluetoothController.submitBluetoothTask(SegnalazioneForms.buildSegnalazione(this));
		} else {
			openNextScreen();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dropoff_stato);

		// The retry button and problem text start invisible.
		View nextButton = findViewById(R.id.txt_btn_retry);
		nextButton.setVisibility(android.view.View.INVISIBLE);

		View barrierTextView = findViewById(R.id.txt_problem);
		barrierTextView.setVisibility(android.view.View.INVISIBLE);

		rentalManager = RentalAppState.getInstance(this);
		
		if (getIntent().hasExtra("FROM_BT")) {
			fromBluetooth = getIntent().getBooleanExtra("FROM_BT", false);
		}
		
		if (getIntent().hasExtra("chiusura_bt")) {
			closedByBluetooth = getIntent().getBooleanExtra("chiusura_bt", false);
		}
		// Loads the report saved for the pickup rental. An empty one replaces a missing report so
		// the form is always filled from an object.
		Segnalazione segnalazione = SegnalazioneForms.loadSegnalazione(getApplicationContext(), rentalManager.getPickupRentalId());
		if(segnalazione==null)segnalazione =new Segnalazione(); 
		SegnalazioneForms.fillForm(segnalazione, this);
		
		
			TextView callAssistance = (TextView) findViewById(R.id.segnalazione_label_notes);
			Resources res = getResources();
			String label = res.getString(R.string.label_for_call);
			int labelColor = res.getColor(R.color.main_color);
			// Only the label_for_call text inside the notes label is highlighted in the main color
			// and made clickable.
			SpanHelper.highlightText(callAssistance, label, labelColor, new StatoCallAssistanceListener(this));
		
		
			TextView allegati = (TextView) findViewById(R.id.segnalazione_label_comments);
			allegati.setOnClickListener(new ShowNotesListener(this));
			// The OR keeps the label's existing paint flags while adding the underline.
			allegati.setPaintFlags(allegati.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		

	}


	@Override
	protected String getScreenName() {
		return "dropOffStatusCar";
	}

}
