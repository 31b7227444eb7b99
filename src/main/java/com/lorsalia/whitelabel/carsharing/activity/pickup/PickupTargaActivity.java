/*
 * Plate entry pickup screen, the counterpart of the QR path, driven by the PICKUP_TYPE extra.
 * submitPlate shows the checking-position state and starts location updates for
 * PickupTargaLocationCallback. showPlateError builds a pending intent from the error code and
 * message maps, then starts InizioPickupTargaTask. For ONDEMAND_CAR the plate must equal the user
 * id, ignoring case, or the loaded flag must be true. For BOOKING_CAR the uppercased plate goes
 * with the stored booking id. handleResult updates shared state from the response and refetches
 * rental state, and PlateResultDialog then opens the confirmation screen.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.PlateInputActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.PreferenceService;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.task.InizioPickupTargaTask;

import java.util.HashMap;
import java.util.Map;

public class PickupTargaActivity extends PlateInputActivity {

    private RentalAppState pickupManager;
    private PreferenceService prefs;

    private RentalAppState.ServiceType pickupType;

    /**
     * Created in onCreate with 500 and stopped in onDestroy; locateAndStartPickup relies on it
     * being non-null.
     */
    LocationFinder scanner;

    private void showStartupErrorDialog() {
        RentalService rentalService = RentalService.getInstance(this);

        // Its close listener finishes the screen, and its response handler applies the fetched
        // state and confirms.
        AuthorityResponseReceiver r1 = new PlateResultDialog(R.string.alert_error_title, R.string.splash_dialog_startup_error, new FinishClickListener(this));
        r1.setListener(screenTracker);
        PendingIntent p1 = r1.getPendingIntent(this);

        rentalService.fetchRentalState(p1);
    }

    @Override
    public void submitPlate() {
        // Submitting the plate does not contact the server at once; a location fix is sought
        // first.
        locateAndStartPickup();
    }

    protected void locateAndStartPickup() {
        PickupTargaLocationCallback l1 = new PickupTargaLocationCallback(this);
        // The checking-position state stays up until the task responds or the ONDEMAND mismatch
        // branch dismisses it.
        screenTracker.showCheckingPosition();
        scanner.startLocating(l1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent ri = this.getIntent();
        if ( ri != null ) {
            pickupType = (RentalAppState.ServiceType)  ri.getSerializableExtra("PICKUP_TYPE");
        }

        scanner = new LocationFinder(this, 500);
        prefs = PreferenceService.getInstance(this);

        pickupManager = RentalAppState.getInstance(this);

        // Fetched early so the dictionary is more likely to be ready when the response is handled.
        pickupManager.fetchErrorCodesDictionary();

    }

    @Override
    public void onDestroy() {
        if ( scanner != null ) {
            scanner.stopUpdates();
        }
        super.onDestroy();
    }


    /**
     * Despite the name, this starts the pickup once a location is known. The Location is kept in
     * the retry listener so a retry reuses it.
     */
    final void showPlateError(Location l) {
        Map<String , Integer> errorCodes = new HashMap<String, Integer>();
        errorCodes.put("TARGA_ERRATA", R.string.plate_check_again);
        errorCodes.put("USER_FAR_AWAY_FROM_VEHICLE", R.string.pickup_error_vehicle_too_far);
        errorCodes.put("USER_NOT_EXISTS", R.string.pickup_error_user_exists);
        errorCodes.put("VEICOLO_LONTANO_DA_DEPOSITO", R.string.alert_message_pickup_not_allowed);
        errorCodes.put("VEHICLE_NOT_CORRESPONDING", R.string.pickup_error_message_targa);
        errorCodes.put("VEHICLE_NOT_AVAILABLE", R.string.pickup_error_message);
        errorCodes.put("ONBOARD_KEY_MISSING", R.string.dropoff_vehicle_key);
        errorCodes.put("NOT_PLUGGED_IN", R.string.dropoff_vehicle_plug);
        errorCodes.put("GLOVEBOX_NOT_LOCKED", R.string.dropoff_vehicle_glove);
        errorCodes.put("MISSING_PAYMENT_DATA", R.string.pickup_error_payment);
        errorCodes.put("INSOLVENT_USER", R.string.alert_text_notification_insolvent_message);
        errorCodes.put("USER_NOT_AUTHORIZED", R.string.pickup_error_authorization);
        errorCodes.put("ENGINE_ON", R.string.pickup_error_engine_on);
        errorCodes.put("VEHICLE_NOT_RENTED", R.string.pickup_error_not_rented);
        errorCodes.put("VEHICLE_NOT_EXISTS", R.string.pickup_error_notexist);
        errorCodes.put("RENTAL_NOT_EXISTS", R.string.pickup_error_rental_not_exists);
        errorCodes.put("OTHER_RENTAL_OPEN", R.string.pickup_error_other_rental_open);
        errorCodes.put("BOOKING_TOO_LONG", R.string.pickup_error_booking_to_long);

        Map<String, Pair<String, String> > messages = new HashMap<String, Pair<String,String> >();
        messages.put("OK", new Pair<String,String>("pickupPlate", "Ok"));
        messages.put("VEICOLO_NON_CORRISPONDENTE", new Pair<String,String>("pickupPlate", "NoBook"));
        messages.put("KO", new Pair<String,String>("pickupPlate", "ko"));

        // Built before the switch, so it exists even on the ONDEMAND mismatch path, where no task
        // runs.
        PendingIntent p1 = createPendingIntent("PICKUP_INITIALIZED", R.layout.alert_call_pickup, R.string.alert_error_title, R.string.pickup_error_message_targa, errorCodes, messages, null,  new PickupTargaLocationRetryListener(this, l));
        switch ( pickupType ) {
            case ONDEMAND_CAR:

                // A null loaded flag counts as false, so no unboxing happens on null.
                Boolean loaded = pickupManager.getLoaded() != null ? pickupManager.getLoaded() : false;
                CustomAlertDialog alertDialog;
                // Unlike the QR path, which matches a substring, this needs full equality ignoring
                // case: userId "AB123CD" accepts "ab123cd" but not "AB123C".
                if((pickupManager.getUserId() != null && pickupManager.getUserId().equalsIgnoreCase(plateNumber)) || loaded) {
                    InizioPickupTargaTask task = new InizioPickupTargaTask(plateNumber, pickupManager.getRentalIdForService(RentalAppState.ServiceType.ONDEMAND_CAR.toString()), l, p1, this, pickupType);
                    task.doExecute();
                } else {
                    // No task will answer on this path, so the checking-position state is
                    // dismissed here before the error shows.
                    screenTracker.dismiss();
                    alertDialog = new CustomAlertDialog(this);
                    alertDialog.setTitle(getResources().getString(R.string.alert_error_title));
                    // The message is a literal rather than a string resource, so it is not
                    // localized.
                    alertDialog.setMessage("Targa inserita non corretta");
                    alertDialog.setIconResources(R.drawable.close_color, -1, -1);
                    alertDialog.setWideButtons(true);
                    alertDialog.setPositiveButton(R.string.button_close, new DismissClickListener(this,alertDialog));
                    alertDialog.show();
                }

                break;
            case BOOKING_CAR:

                // Only BOOKING_CAR uppercases the plate and sends the stored booking id; the
                // ONDEMAND call sends the plate as typed.
                InizioPickupTargaTask task = new InizioPickupTargaTask(pickupManager.getBookingId(), plateNumber.toUpperCase(), pickupManager.getRentalIdForService(RentalAppState.ServiceType.BOOKING_CAR.toString()), l, p1, this, pickupType);
                task.doExecute();
                break;
        }

    }

    @Override
    protected void handleResult(Intent i) {
        switch ( pickupType ) {
            case ONDEMAND_CAR:
                pickupManager.setLoaded(Boolean.valueOf("false"));
                showStartupErrorDialog();
                break;
            case BOOKING_CAR:

                HashMap<String, Object> data= (HashMap<String, Object> ) i.getSerializableExtra("data");

                if( data.containsKey("bookingId") ) {
                    Long bookingId = (Long) data.get("bookingId");

                    // Example: a returned 0 keeps the old booking id, while 57 replaces it.
                    if ( bookingId > 0L ) {

                        pickupManager.setBookingId(bookingId);
                    }
                }
                if ( data.containsKey("serverTime")) {
                    String serverTime = (String) data.get("serverTime");

                    if ( serverTime != null && !serverTime.isEmpty()) {
                        pickupManager.setServerTime(serverTime);
                    }
                }
                showStartupErrorDialog();
                break;
        }
    }

    public void onPickupConfirmed(long confermaId) {
        // The confirmation id is ignored; only pickupType is forwarded.
        startActivity(new Intent(this, PickupConfermaActivity.class).putExtra("PICKUP_CONFERMA_APP_VIEW", pickupType));
    }

    @Override
    protected String getScreenName() {
        return "pickupPlate";
    }

    /**
     * Handles the rental state fetch, then unregisters after navigating so a later broadcast is
     * not handled twice.
     */
    private class PlateResultDialog extends SimpleDialogReceiver {
        public PlateResultDialog(int titleId, int textId, View.OnClickListener left) {
            super(titleId, textId, left);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            Map<String, Object> e1 = (Map<String, Object>) intent.getSerializableExtra("data");
            pickupManager.updateState(e1);
            onPickupConfirmed(0L);
            this.unregister(context);
        }
    }
}
