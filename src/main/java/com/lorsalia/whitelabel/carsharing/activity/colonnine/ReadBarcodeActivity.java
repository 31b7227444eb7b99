/*
 * Takes a charge point barcode, scanned or typed, and starts a charge on the matching connector.
 * Scanned text arrives in matchBarcode, which looks for the longest connector code the barcode
 * contains. It searches across all loaded charge points when the app state's show-welcome flag is
 * set, and otherwise only the selected charge point. A match stores the connector code as the app
 * state's auth token and starts locating through LocationFinder, with ReadBarcodeLocationListener
 * receiving the results. startCharging runs StartChargingTransactionTask for the barcode.
 * PickupReceiver then opens the dropoff info screen when location is enabled, or
 * RicaricaSessionActivity otherwise.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.charging.ChargePointsTaskDispatcher;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffInfoActivity;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;
import com.lorsalia.whitelabel.carsharing.model.colonnine.Connector;
import com.lorsalia.whitelabel.carsharing.task.colonnine.StartChargingTransactionTask;

import java.util.ArrayList;

public class ReadBarcodeActivity extends AbstractBarcodeActivity {

    /**
     * Shared app state. It supplies the show-welcome flag, the error codes and the location flag,
     * and it receives the matched connector code as the auth token.
     */
    private RentalAppState appState;
    /**
     * Comes from SELECTED_CP. On the show-welcome path it is replaced by the charge point that
     * owns the best-matching connector. The other path reads its connector list, so it must be
     * non-null there.
     */
    private ChargePoint selectedChargePoint;
    /**
     * Comes from CHARGEPOINTS_LIST. It is iterated on the show-welcome path, so it must be
     * non-null there.
     */
    private ArrayList<ChargePoint> chargePoints;
    private String errorMessage;
    /**
     * Passed unchanged to the manual input screen.
     */
    private RentalAppState.ServiceType pickupType;
    /**
     * Created in onCreate, started by initScanner after a match, and stopped in onDestroy.
     */
    LocationFinder scannerController;

    /**
     * Sends the scanned barcode, not the matched connector code, to the start task. The reply
     * comes back to a fresh PickupReceiver, which has the app state's error codes attached when
     * they are present.
     */
    final void startCharging() {
        AuthorityResponseReceiver pickupReceiver = new PickupReceiver();

        if (this.appState.getErrorCodesDictionary() != null) {
            pickupReceiver.setErrorCodes(this.appState.getErrorCodesDictionary());
        }

        PendingIntent pendingIntent = pickupReceiver.getPendingIntent(this);
        StartChargingTransactionTask chargingTask = new StartChargingTransactionTask(pendingIntent, this, this.barcode);
        chargingTask.doExecute();
    }

    private class PickupReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            // The progress view is dismissed on both outcomes before anything else happens.
            ReadBarcodeActivity.this.screenTracker.dismiss();
            if (ReadBarcodeActivity.this.appState.isLocationEnabled()) {
                // Whenever location is enabled, VEICOLO_DROPOFF must be in this screen's intent;
                // the vehicle's current status supplies lat, lon and accuracy.
                Veicolo veicolo = (Veicolo) getIntent().getSerializableExtra("VEICOLO_DROPOFF");
                Intent dropoffIntent = new Intent(ReadBarcodeActivity.this, DropoffInfoActivity.class);
                dropoffIntent.putExtra("lat", veicolo.getCurrentVehicleStatus().getLatitude());
                dropoffIntent.putExtra("lon", veicolo.getCurrentVehicleStatus().getLongitude());
                dropoffIntent.putExtra("accuracy", veicolo.getCurrentVehicleStatus().getAccuracy());
                ReadBarcodeActivity.this.startActivity(dropoffIntent);
            }
            else {

                // Otherwise the charge session screen opens for the selected charge point, with
                // login marked as required.
                ReadBarcodeActivity.this.appState.setLoginRequired(true);
                Intent i = new Intent(ReadBarcodeActivity.this, RicaricaSessionActivity.class);
                i.putExtra("SELECTED_CP", selectedChargePoint);
                ReadBarcodeActivity.this.startActivity(i);
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            ReadBarcodeActivity.this.screenTracker.dismiss();
            showError(translate(intent.getExtras().getString("message")));
        }
    }

    private void showMismatchError() {
        CustomAlertDialog alert = new CustomAlertDialog(ReadBarcodeActivity.this);

        // The fixed mismatch text is kept in errorMessage as well as shown.
        this.errorMessage = "Il barcode non corrisponde a quello della colonnina selezionata oppure non esiste";
        alert.setTitle(this.getResources().getString(R.string.alert_error_title));
        alert.setMessage(errorMessage);
        alert.setIconResources(R.drawable.close_color, -1, -1);
        alert.setWideButtons(true);
        alert.setPositiveButton(R.string.button_close, new ReadBarcodeRetryListener(this, alert));
        alert.show();
    }

    // Matches the scanned barcode against the connector codes of the known charge points
    @Override
    protected void matchBarcode() {
        this.errorMessage = "";

        // When show-welcome is set, every connector of every loaded charge point competes;
        // otherwise only the selected charge point's connectors do.
        if (this.appState.getShowWelcome()) {
                boolean found = false;
                Connector bestConnector = null;
                // bestConnector carries over from one charge point to the next, so a later charge
                // point wins only with a longer code. selectedChargePoint follows whichever charge
                // point owns the current best match.
                for (ChargePoint cp : this.chargePoints) {
                    ArrayList<Connector> connectors = cp.getConnectorsList();
                    for (Connector connector : connectors) {
                        // The barcode only has to contain the code. For example, "XA-CP17-2"
                        // matches connector code "CP17". The longest contained code wins.
                        if (connector.isLongerMatch(this.barcode, bestConnector)) {
                            found = true;
                            bestConnector = connector;
                            this.selectedChargePoint = cp;
                        }
                    }
                }
                if (found) {
                    // The matched connector code, not the raw barcode, becomes the auth token
                    // before locating starts.
                    this.appState.setAuthToken(bestConnector.getConnectorCode());
                    this.initScanner();
                }
                if (!found) {
                    this.showMismatchError();
                }
        }
        else {
            boolean found = false;
            Connector bestConnector = null;
            // selectedChargePoint must be set here; a null connector list is treated the same as
            // an empty one.
            ArrayList<Connector> connectors = this.selectedChargePoint.getConnectorsList();
            // An empty list leaves found false, so the check below shows the error once.
            if (connectors != null && connectors.size() > 0) {
                for (Connector connector : connectors) {
                    if (connector.isLongerMatch(this.barcode, bestConnector)) {
                        found = true;
                        bestConnector = connector;
                    }
                }
            }
            if (found) {
                this.appState.setAuthToken(bestConnector.getConnectorCode());
                this.initScanner();
            }
            if (!found) {
                this.showMismatchError();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent oldIntent = getIntent();
        if (oldIntent != null) {
            this.pickupType = (RentalAppState.ServiceType) oldIntent.getSerializableExtra("PICKUP_TYPE");
        }
        if (oldIntent.hasExtra("SELECTED_CP")) {
            this.selectedChargePoint = (ChargePoint) oldIntent.getSerializableExtra("SELECTED_CP");
        }
        if (oldIntent.hasExtra("CHARGEPOINTS_LIST")) {
            this.chargePoints = (ArrayList<ChargePoint>) oldIntent.getSerializableExtra("CHARGEPOINTS_LIST");
        }
        // Created here but not started; initScanner starts it after a match.
        this.scannerController = new LocationFinder(this, 500.0f);
        ChargePointsTaskDispatcher.getInstance(this);
        // Must be set here, because PickupReceiver and initScanner both use it.
        this.screenTracker = this.getScreenTracker();
        this.appState = RentalAppState.getInstance(this);
        // startCharging attaches this dictionary only when getErrorCodesDictionary returns
        // non-null.
        this.appState.fetchErrorCodesDictionary();
    }

    @Override
    public void onDestroy() {
        if (this.scannerController != null) {
            this.scannerController.stopUpdates();
        }
        this.appState.setLoaded(false);
        super.onDestroy();
    }

    @Override
    public void onInputBarcodeClick(View view) {
        AnalyticsUtil.getInstance().trackEvent("Q", "Q1");
        // The manual entry screen receives the same pickup type, charge point, list and vehicle
        // extras, with the charge point and the list added only when they are set.
        Intent inputIntent = new Intent(this, InserisciBarcodeColonnineActivity.class);
        inputIntent.putExtra("PICKUP_TYPE", this.pickupType);
        if (this.selectedChargePoint != null) {
            inputIntent.putExtra("SELECTED_CP", this.selectedChargePoint);
        }
        if (this.chargePoints != null) {
            inputIntent.putExtra("CHARGEPOINTS_LIST", this.chargePoints);
        }
        if (getIntent().hasExtra("VEICOLO_DROPOFF")) {
            inputIntent.putExtra("VEICOLO_DROPOFF", getIntent().getSerializableExtra("VEICOLO_DROPOFF"));
        }
        startActivity(inputIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes once a vehicle has been marked as selected. Unlike
        // ProceduraAvvioRicaricaActivity, this screen leaves the flag set.
        if (this.appState.isVehicleSelected()) {
            this.finish();
        }
    }

    /**
     * Shows the position-checking state and starts location updates, which go to a new
     * ReadBarcodeLocationListener.
     */
    protected void initScanner() {
        ReadBarcodeLocationListener lis = new ReadBarcodeLocationListener(this);
        this.screenTracker.showCheckingPosition();
        this.scannerController.startLocating(lis);
    }

    private void showError(String errorMessage) {
        CustomAlertDialog alert = new CustomAlertDialog(this);
        String message = errorMessage;
        // For example, "ERROR CODE 3" becomes "<generic service error text> (ERROR CODE 3)".
        if (errorMessage.contains("ERROR CODE")) {
            String startingError = getResources().getString(R.string.errore_servizio_generico);
            message = startingError + " (" + errorMessage + ")";
        }

        alert.setTitle("ERRORE AVVIO RICARICA");
        alert.setMessage(message);
        alert.setIconResources(R.drawable.close_color, -1, -1);
        alert.setWideButtons(true);
        alert.setPositiveButton(R.string.button_close, new ReadBarcodeDialogListener(this, alert));
        alert.show();
    }

    @Override
    protected String getScreenName() {
        return "pickupBarcode";
    }
}
