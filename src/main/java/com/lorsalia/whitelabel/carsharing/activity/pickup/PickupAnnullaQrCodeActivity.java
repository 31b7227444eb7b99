/*
 * Scans a QR code to cancel the current pickup, then sends the user back to the drawer screen as a
 * fresh task. The parent scanner calls handleQrCode once a value is read, and handleQrCode runs
 * submitAnnulla. submitAnnulla builds an AnnullaAlert receiver that holds the error dialog, the
 * retry and cancel listeners and a map from server error codes to messages. It turns the receiver
 * into a PendingIntent and hands it, with the scanned value and the pickup rental id, to an
 * AnnullaPickupQrCodeTask. The receiver's handleResponse clears the rental selection and restarts
 * the drawer, and onInputTargaClick switches to typing the plate instead.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.QrCodeScannerActivity;
import com.lorsalia.whitelabel.carsharing.service.ExtendedDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.AnnullaPickupQrCodeTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class PickupAnnullaQrCodeActivity extends QrCodeScannerActivity {

    private LoadingDialog alertHelper;
    private RentalAppState carManager;

    @Override
    protected String getScreenName() {
        return "pickupQrCodeKo";
    }

    /**
     * Handles the cancel task's reply: it clears the stored rental selection, then starts the
     * drawer with CLEAR_TASK and NEW_TASK so the scanner screens are dropped from the back stack.
     */
    private class AnnullaAlert extends ExtendedDialogReceiver {

        public AnnullaAlert(int layoutResourceId, int titleResId, int messageResId, View.OnClickListener okListener, View.OnClickListener cancelListener) {
            super(layoutResourceId, titleResId, messageResId, okListener, cancelListener);
        }

        @Override
        public void handleResponse(final Context context, final Intent intent) {
            DebugLog.debug("CarSharing", "Passo la palla alla prossima activity");
            Intent i = new Intent(context, DrawerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            carManager.clearSelection();
            startActivity(i);
        }
    }

    final void submitAnnulla() {

        AnnullaAlert logic = new AnnullaAlert(R.layout.alert_call_assistance, R.string.alert_error_title, R.string.alert_error_text, new AnnullaQrCodeRetryListener(this), new AnnullaQrCodeCancelListener(this));

        Map<String, Integer> registeredErrors = new HashMap<String, Integer>();
        registeredErrors.put("QRCODE_ERRATO", R.string.QRCODE_ERRATO);
        registeredErrors.put("VEICOLO_NON_CORRISPONDENTE", R.string.pickup_annulla_wrong_vehicle);
        // The server dictionary fetched in onCreate is attached only if it has arrived by now. The
        // two local codes below go in as a separate map, each tied to its own message.
        if (carManager.getErrorCodesDictionary() != null)
            logic.setErrorCodes(carManager.getErrorCodesDictionary());
        logic.setErrorCodeMap(registeredErrors);
        logic.setListener(alertHelper);
        // The PendingIntent must be created after the error maps and listener are set, because it
        // is built from this configured receiver.
        PendingIntent responseIntent = logic.getPendingIntent(this);

        Long pickupRentalId = carManager.getPickupRentalId();


        AnnullaPickupQrCodeTask task = new AnnullaPickupQrCodeTask(scannedValue, pickupRentalId, responseIntent, this);
        task.doExecute();
    }


    @Override
    protected int getQrTextResource() {
        return R.string.qr_code_pickup_annulla_text;
    }

    @Override
    protected int getQrTitleResource() {
        return R.string.qr_code_pickup_title;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The parent's screen tracker is kept as the LoadingDialog that each response receiver
        // gets as its listener.
        alertHelper = getScreenTracker();
        carManager = RentalAppState.getInstance(this);
        // Starts loading the error code dictionary early, so that submitAnnulla can pass it along
        // if it has arrived.
        carManager.fetchErrorCodesDictionary();
    }

    @Override
    public void onInputTargaClick(View v) {
        AnalyticsUtil.getInstance().trackEvent("P2", "P4");
        Intent i = new Intent(this, PickupAnnullaTargaActivity.class);
        startActivity(i);
    }

    @Override
    protected void handleQrCode() {
        submitAnnulla();
    }


}
