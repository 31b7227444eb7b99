package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffInfoActivity;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;
import com.lorsalia.whitelabel.carsharing.model.colonnine.Connector;
import com.lorsalia.whitelabel.carsharing.service.charging.ChargePointsTaskDispatcher;
import com.lorsalia.whitelabel.carsharing.task.colonnine.StartChargingTransactionTask;

import java.util.ArrayList;

/**
 * Matches a scanned barcode to a charge point connector, then locates the user before the charging
 * session proceeds.
 */
public class InserisciBarcodeColonnineActivity extends AbstractInserisciBarcodeActivity {
    private ArrayList<ChargePoint> chargePoints;
    LocationFinder locationFinder;
    private RentalAppState appState;
    private ChargePoint selectedChargePoint;
    private ChargePointsTaskDispatcher sessionManager;
    private RentalAppState.ServiceType pickupType;

    private void showBarcodeError() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(getResources().getString(R.string.alert_error_title));
        dialog.setMessage("Il barcode non corrisponde a quello della colonnina selezionata oppure non esiste");
        dialog.setIconResources(R.drawable.close_color,
                -1, -1);
        dialog.setWideButtons(Boolean.valueOf(true));
        dialog.setPositiveButton(R.string.button_close, new InserisciBarcodeDialogListener(this, dialog));
        dialog.show();
    }

    /**
     * Uses the current barcode and this activity's pending intent for the result.
     */
    final void startCharging() {
        final PendingIntent pendingIntent = createPendingIntent();
        new StartChargingTransactionTask(pendingIntent, this, this.barcode).doExecute();
    }

    /**
     * Matches the barcode against connector codes. A match stores that code as the auth token and
     * starts location validation.
     */
    @Override
    public void matchBarcode() {
        boolean found = false;
        Connector bestConnector = null;
        // With the welcome flag null or false, only the preselected charge point (SELECTED_CP) is
        // searched. Otherwise every charge point from CHARGEPOINTS_LIST is searched, so that extra
        // must be present.
        if(appState.getShowWelcome() == null || !appState.getShowWelcome()) {
            ArrayList<Connector> connetorsList = selectedChargePoint.getConnectorsList();
            if (connetorsList != null && connetorsList.size() > 0) {
                for (Connector connettore : connetorsList) {
                    // Uses contains, not equals: any connector code found inside the barcode
                    // matches, and the longest such code wins.
                    if (connettore.isLongerMatch(barcode, bestConnector)) {
                        found = true;
                        bestConnector = connettore;
                    }
                }
            }
        }else {
            for (ChargePoint chargePoint : chargePoints) {
                for (Connector connettore : chargePoint.getConnectorsList()) {
                    if (connettore.isLongerMatch(barcode, bestConnector)) {
                        selectedChargePoint = chargePoint;
                        found = true;
                        bestConnector = connettore;
                    }
                }
            }
        }
        if (found) {
            appState.setAuthToken(bestConnector.getConnectorCode());
            validateBarcode();
        }
        // With no match in either branch, only the error dialog is shown.
        if (!found) {
            showBarcodeError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            pickupType = (RentalAppState.ServiceType) intent.getSerializableExtra(
                    "PICKUP_TYPE");
        }
        if (intent.hasExtra("SELECTED_CP")) {
            this.selectedChargePoint = (ChargePoint) intent.getSerializableExtra("SELECTED_CP");
        }
        if (intent.hasExtra("CHARGEPOINTS_LIST")) {
            chargePoints = (ArrayList<ChargePoint>) intent.getSerializableExtra("CHARGEPOINTS_LIST");
        }

        locationFinder = new LocationFinder(this, 500f);
        sessionManager = ChargePointsTaskDispatcher.getInstance(this);
        // Must be set before matchBarcode or onResume run, since both read appState.
        appState = RentalAppState.getInstance(this);
        appState.fetchErrorCodesDictionary();
    }

    @Override
    public void onDestroy() {
        // Location updates stop before super.onDestroy so they do not outlive the activity.
        if (locationFinder != null) {
            locationFinder.stopUpdates();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a vehicle is already selected when the user returns here, this screen closes itself.
        if (appState.isVehicleSelected()) {
            this.finish();
        }
    }

    @Override
    protected String getScreenName() {
        return "pickupPlate";
    }


    protected void validateBarcode() {
        InserisciBarcodeLocationListener locationListener = new InserisciBarcodeLocationListener(this);
        // Paired with the dismiss in onBarcodeConfirmed, bracketing the location step.
        screenTracker.showCheckingPosition();
        locationFinder.startLocating(locationListener);
    }

    @Override
    protected void onBarcodeConfirmed(Intent intent) {
        screenTracker.dismiss();
        // With location enabled, drop-off info opens at the vehicle's last reported position, so
        // VEICOLO_DROPOFF is required. Otherwise login is flagged as required and the session
        // screen opens for the selected charge point.
        if (appState.isLocationEnabled()) {
            Veicolo veicolo = (Veicolo) this.getIntent().getSerializableExtra("VEICOLO_DROPOFF");
            Intent startDropoffInfoActivityIntent = new Intent(this, DropoffInfoActivity.class);
            startDropoffInfoActivityIntent.putExtra("lat", veicolo.getCurrentVehicleStatus().getLatitude());
            startDropoffInfoActivityIntent.putExtra("lon", veicolo.getCurrentVehicleStatus().getLongitude());
            startDropoffInfoActivityIntent.putExtra("accuracy", veicolo.getCurrentVehicleStatus().getAccuracy());
            startActivity(startDropoffInfoActivityIntent);
        }else {
            appState.setLoginRequired(true);
            Intent intentRicaricaSession = new Intent(this, RicaricaSessionActivity.class);
            intentRicaricaSession.putExtra("SELECTED_CP", selectedChargePoint);
            startActivity(intentRicaricaSession);
        }
    }

}
