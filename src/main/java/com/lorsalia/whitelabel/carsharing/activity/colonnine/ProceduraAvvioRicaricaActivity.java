/*
 * Shows the confirmation screen before a charge starts and forwards the user to barcode scanning.
 * If it is launched with the PRE_DROPOFF extra, it turns the session's location flag on and loads
 * the charge point list, showing a loading dialog until ChargeStartReceiver gets the list or an
 * error. Confirming passes the selected charge point, the list and any dropoff vehicle on to
 * ReadBarcodeActivity. Cancelling clears the welcome and location flags and closes the screen. The
 * screen also closes on resume once the session reports a selected vehicle.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CallPhonePermissions;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.charging.ChargePointsTaskDispatcher;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;

import java.util.ArrayList;

public class ProceduraAvvioRicaricaActivity extends BaseCarsharingActivity {

    /**
     * Read only when the PRE_DROPOFF extra is present; otherwise it stays false, and no charge
     * points are loaded.
     */
    private boolean preDropoff;
    private ChargeStartReceiver chargeStartReceiver;
    private ChargePoint selectedChargePoint;
    /**
     * Filled from CHARGEPOINTS_LIST in onCreate and replaced by the loaded list when the receiver
     * answers; while it is null, it is not forwarded.
     */
    private ArrayList<ChargePoint> chargePoints;
    /**
     * Created only on the pre-dropoff path. The receiver callbacks and showError dismiss it.
     */
    private LoadingDialog loadingDialog;

    final void onCallAssistanceClick(View view) {
        CallPhonePermissions.requestCallPhonePermission(this, this);
    }

    /**
     * Does anything only in pre-dropoff mode. It shows the loading dialog, builds a fresh receiver
     * and asks the dispatcher to load charge points, with the receiver's PendingIntent carrying
     * the answer back.
     */
    private void registerChargeReceiver() {
        if (this.preDropoff) {
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.showLoading();
            ChargePointsTaskDispatcher ricaricaTaskDispatcher = ChargePointsTaskDispatcher.getInstance(this);
            this.chargeStartReceiver = new ChargeStartReceiver();
            if (this.chargeStartReceiver.isRegistered()) {
                unregisterReceiver(this.chargeStartReceiver);
            }

            // The error codes are attached before the PendingIntent is built, so they are in place
            // before any reply arrives.
            if (this.carsharingSession.getErrorCodesDictionary() != null) {
                chargeStartReceiver.setErrorCodes(this.carsharingSession.getErrorCodesDictionary());
            }

            PendingIntent pendingIntent = this.chargeStartReceiver.getPendingIntent(this);
            ricaricaTaskDispatcher.loadChargePoints(pendingIntent);
        }
    }

    /**
     * Clears the welcome and location flags this screen may have set, then closes without
     * scanning.
     */
    public void annullaProceduraAvvioRicarica(View view) {
        this.carsharingSession.setShowWelcome(false);
        this.carsharingSession.setLocationEnabled(false);
        ProceduraAvvioRicaricaActivity.this.finish();
    }

    /**
     * Each extra is added only when it has a value, so the next screen can test for it with
     * hasExtra. The VEICOLO_DROPOFF vehicle passes straight through from this screen's own intent.
     */
    public void confermaProceduraAvvioRicarica(View view) {
        Intent intent = new Intent(this, ReadBarcodeActivity.class);
        if (this.selectedChargePoint != null) {
            intent.putExtra("SELECTED_CP", this.selectedChargePoint);
        }
        if (this.chargePoints != null) {
            intent.putExtra("CHARGEPOINTS_LIST", this.chargePoints);
        }
        if (getIntent().hasExtra("VEICOLO_DROPOFF")) {
            intent.putExtra("VEICOLO_DROPOFF", getIntent().getSerializableExtra("VEICOLO_DROPOFF"));
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procedura_avvio_ricarica);

        Intent oldIntent = getIntent();
        if (oldIntent.hasExtra("SELECTED_CP")) {
            this.selectedChargePoint = (ChargePoint) oldIntent.getSerializableExtra("SELECTED_CP");
        }
        if (oldIntent.hasExtra("CHARGEPOINTS_LIST")) {
            this.chargePoints = (ArrayList<ChargePoint>) oldIntent.getSerializableExtra("CHARGEPOINTS_LIST");
        }
        // The location flag is turned on whenever PRE_DROPOFF is present, even when its value is
        // false.
        if (oldIntent.hasExtra("PRE_DROPOFF")) {
            this.preDropoff = oldIntent.getBooleanExtra("PRE_DROPOFF", true);
            this.carsharingSession.setLocationEnabled(true);
        }

        SpanHelper.highlightText((TextView) findViewById(R.id.procedura_avvio_ricarica_call_assistance),
                getResources().getString(R.string.label_for_call),
                getResources().getColor(R.color.green_text),
                new ProceduraAvvioAssistanceListener(this));

        // Runs last, after the extras have set preDropoff, which decides whether anything is
        // loaded.
        registerChargeReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ProceduraTerminaRicaricaActivity sets this flag after stopping a charge. This screen
        // consumes the flag by clearing it, then closes.
        if (this.carsharingSession.isVehicleSelected()) {
            this.carsharingSession.setVehicleSelected(false);
            this.finish();
        }
    }

    /**
     * Receives the result of the charge point load through the PendingIntent. Both callbacks
     * unregister first and then dismiss the loading dialog.
     */
    private class ChargeStartReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            ProceduraAvvioRicaricaActivity.this.chargeStartReceiver.unregister(ProceduraAvvioRicaricaActivity.this);
            // The list from the data extra replaces any list that came with the intent, so
            // confirming forwards the freshly loaded list.
            ProceduraAvvioRicaricaActivity.this.chargePoints = (ArrayList<ChargePoint>) intent.getSerializableExtra("data");
            ProceduraAvvioRicaricaActivity.this.carsharingSession.setShowWelcome(true);
            ProceduraAvvioRicaricaActivity.this.loadingDialog.dismiss();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            ProceduraAvvioRicaricaActivity.this.chargeStartReceiver.unregister(ProceduraAvvioRicaricaActivity.this);
            ProceduraAvvioRicaricaActivity.this.loadingDialog.dismiss();
            // The message extra goes through translate before it is shown.
            showError(translate(intent.getExtras().getString("message")));
        }
    }

    /**
     * A text containing ERROR CODE is wrapped in the start-charge error string. For example,
     * "ERROR CODE 12" becomes "<start error text> (ERROR CODE 12)". Any other text is shown as it
     * is.
     */
    private void showError(String errorMessage) {
        CustomAlertDialog alert = new CustomAlertDialog(ProceduraAvvioRicaricaActivity.this);
        String message = errorMessage;
        if (errorMessage.contains("ERROR CODE")) {
            String startingError = getResources().getString(R.string.errore_avvio_ricarica_pre_pickup);
            message = startingError + " (" + errorMessage + ")";
        }

        alert.setTitle(this.getResources().getString(R.string.alert_error_title));
        alert.setMessage(message);
        alert.setIconResources(R.drawable.close_color, -1, -1);
        alert.setWideButtons(true);
        alert.setPositiveButton(R.string.button_close, new ProceduraAvvioDismissListener(this, alert));
        alert.show();
        // Dismissed without a null check. This holds because showError is reached only from the
        // receiver's error callback, which runs after registerChargeReceiver has created the
        // dialog.
        loadingDialog.dismiss();
    }

    @Override
    protected String getScreenName() {
        return "inizio ricarica";
    }
}
