/*
 * Lets the user confirm the vehicle plate before a pickup, then starts the pickup with the user's
 * position. onCreate reads the pickup type and plate from the launching intent and matches the
 * plate with the shared RentalAppState session. The confirm button leads to confirmPickup, which
 * starts locating, and startPickupWithLocation launches an InizioPickupTargaTask with a pending
 * intent built by the base class. When a plate is confirmed, onPlateConfirmed stores the booking
 * data and fetches the rental state, whose receiver updates the session and opens
 * PickupConfermaActivity. pickupType must be set in onCreate before any of the switch statements
 * run.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.RentalAppState.ServiceType;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.PreferenceService;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.task.InizioPickupTargaTask;

import java.util.HashMap;
import java.util.Map;

public class PickupConfermaTargaActivity extends TargaConfirmationActivity {

    private TextView titleView3;

    private Button confirmButton;

    /**
     * Read from the PICKUP_TYPE extra. It picks the task arguments and how a confirmed plate is
     * handled, and only ONDEMAND_CAR and BOOKING_CAR have branches.
     */
    private ServiceType pickupType;
    /**
     * Text for the plate field; for on-demand rentals it holds the user id instead.
     */
    private String targa;

    LocationFinder locationFinder;
    private PreferenceService dialogController;
    private RentalAppState session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        titleView3 = (TextView) findViewById(R.id.minor_issue_title);
        titleView3.setText(R.string.pickup_conferma_targa_title);

        plateTextView = (TextView) findViewById(R.id.plate_number);


        confirmButton = (Button) findViewById(R.id.buttonSend);
        confirmButton.setOnClickListener(new PickupConfirmClickListener(this));

        Intent carIntent = getIntent();
        if (carIntent != null) {
            pickupType = (ServiceType) carIntent
                    .getSerializableExtra("PICKUP_TYPE");

            // Read as a Serializable and cast, so the extra must be a String or absent.
            targa = (String) carIntent.getSerializableExtra("PICKUP_TARGA");

        }

        // For on-demand rentals the plate field shows the user id, not a plate. For other types a
        // plate from the intent is saved to the session, and a missing one falls back to
        // getPlate.
        if (pickupType == ServiceType.ONDEMAND_CAR) {
            targa = RentalAppState.getInstance(this).getUserId();
        } else {
            if (targa == null)
                targa = RentalAppState.getInstance(this).getPlate();
            else
                RentalAppState.getInstance(this).setPlate(targa);
        }
        plateTextView.setText(targa);

        // Kept in a field so that onDestroy can stop its updates.
        locationFinder = new LocationFinder(this, 500.0F);
        dialogController = PreferenceService.getInstance(this);
        session = RentalAppState.getInstance(this);

        // The error-code dictionary is requested again each time this screen is created.
        session.fetchErrorCodesDictionary();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before onCreate reaches the assignment of
        // locationFinder.
        if (locationFinder != null) {
            locationFinder.stopUpdates();
        }
        super.onDestroy();
    }

    public void confirmPickup() {
        locateAndStartPickup();
    }

    /**
     * Shows the checking-position state, then starts the location finder with a listener bound to
     * this activity.
     */
    protected void locateAndStartPickup() {
        PickupLocationListener listener = new PickupLocationListener(this);
        screenTracker.showCheckingPosition();
        locationFinder.startLocating(listener);
    }

    /**
     * Builds the pending intent for the pickup reply and starts the task for the current pickup
     * type. The same location goes both to the task and to the PickupLocationClickListener handed
     * to createConfirmationIntent.
     */
    final void startPickupWithLocation(final Location location) {

        // Maps each server error code to the string shown for it, e.g. a reply of ENGINE_ON to
        // pickup_error_engine_on. pickup_error_message_targa is also passed below as the message
        // resource.
        final Map<String, Integer> errMap = new HashMap<String, Integer>();
        errMap.put("TARGA_ERRATA", R.string.plate_check_again);
        errMap.put("USER_FAR_AWAY_FROM_VEHICLE", R.string.pickup_error_vehicle_too_far);
        errMap.put("USER_NOT_EXISTS", R.string.pickup_error_user_exists);
        errMap.put("VEICOLO_LONTANO_DA_DEPOSITO", R.string.alert_message_pickup_not_allowed);
        errMap.put("VEHICLE_NOT_CORRESPONDING", R.string.pickup_error_message_targa);
        errMap.put("VEHICLE_NOT_AVAILABLE", R.string.pickup_error_message);
        errMap.put("ONBOARD_KEY_MISSING", R.string.dropoff_vehicle_key);
        errMap.put("NOT_PLUGGED_IN", R.string.dropoff_vehicle_plug);
        errMap.put("GLOVEBOX_NOT_LOCKED", R.string.dropoff_vehicle_glove);
        errMap.put("MISSING_PAYMENT_DATA", R.string.pickup_error_payment);
        errMap.put("INSOLVENT_USER", R.string.alert_text_notification_insolvent_message);
        errMap.put("USER_NOT_AUTHORIZED", R.string.pickup_error_authorization);
        errMap.put("ENGINE_ON", R.string.pickup_error_engine_on);
        errMap.put("VEHICLE_NOT_RENTED", R.string.pickup_error_not_rented);
        errMap.put("VEHICLE_NOT_EXISTS", R.string.pickup_error_notexist);
        errMap.put("RENTAL_NOT_EXISTS", R.string.pickup_error_rental_not_exists);
        errMap.put("OTHER_RENTAL_OPEN", R.string.pickup_error_other_rental_open);
        errMap.put("BOOKING_TOO_LONG", R.string.pickup_error_booking_to_long);

        // Maps the results OK, VEICOLO_NON_CORRISPONDENTE and KO to a pair of the screen name
        // confirmPickup and the labels Ok, NoBook and ko.
        final Map<String, Pair<String, String>> outputMap = new HashMap<>();
        outputMap.put("OK", new Pair<String, String>("confirmPickup", "Ok"));
        outputMap.put("VEICOLO_NON_CORRISPONDENTE", new Pair<String, String>("confirmPickup", "NoBook"));
        outputMap.put("KO", new Pair<String, String>("confirmPickup", "ko"));

        PendingIntent errorIntent = this.createConfirmationIntent("PICKUP_INITIALIZED",
                R.layout.alert_call_pickup,
                R.string.alert_error_title,
                R.string.pickup_error_message_targa,
                errMap,
                outputMap,
                null,
                new PickupLocationClickListener(this, location));

        // On-demand pickups send the session vehicle's plate and no booking id. Booking pickups
        // also send the booking id and getPlate. Any other type starts no task.
        switch (pickupType) {
            case ONDEMAND_CAR:
                new InizioPickupTargaTask(session.getVehicle().getPlate(),
                        session.getRentalIdForService(ServiceType.ONDEMAND_CAR.toString()),
                        location, errorIntent, PickupConfermaTargaActivity.this, pickupType)
                        .doExecute();
                break;

            case BOOKING_CAR:
                // The booking id, plate and rental id are read from the session when the task is
                // built, so values stored earlier by onPlateConfirmed are the ones sent.
                new InizioPickupTargaTask(session.getBookingId(),
                        session.getPlate(),
                        session.getRentalIdForService(ServiceType.BOOKING_CAR.toString()),
                        location,
                        errorIntent,
                        PickupConfermaTargaActivity.this,
                        pickupType)
                        .doExecute();
        }
    }

    /**
     * Fetches the rental state from RentalService. ErrorDialogReceiver handles the reply, and its
     * title, startup-error message and close listener go to SimpleDialogReceiver.
     */
    private void showErrorDialog() {
        RentalService service = RentalService
                .getInstance(PickupConfermaTargaActivity.this);
        AuthorityResponseReceiver receiver = new ErrorDialogReceiver(R.string.alert_error_title,
                R.string.splash_dialog_startup_error,
                new PickupCloseClickListener(PickupConfermaTargaActivity.this));
        receiver.setListener(screenTracker);
        PendingIntent intent = receiver.getPendingIntent(PickupConfermaTargaActivity.this);
        service.fetchRentalState(intent);
    }


    /**
     * Takes the rental-state reply. Its data map is applied to the session, the confirmation
     * screen opens and the receiver unregisters itself from the context.
     */
    private class ErrorDialogReceiver extends SimpleDialogReceiver {

        public ErrorDialogReceiver(final int titleResource, final int messageResource,
                                   final View.OnClickListener closeOptionButton) {
            super(titleResource, messageResource, closeOptionButton);
        }

        @Override
        public void handleResponse(final Context context, final Intent intent) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> rentalData = (Map<String, Object>) intent
                    .getSerializableExtra("data");
            PickupConfermaTargaActivity.this.session.updateState(rentalData);

            // The session is updated first, so PickupConfermaActivity starts after the new state
            // is stored.
            openConfirmationScreen(0);
            unregister(context);
        }
    }

    @Override
    protected void onPlateConfirmed(Intent data) {

        switch (pickupType) {
            case ONDEMAND_CAR:
                session.setLoaded(false);
                showErrorDialog();
                break;
            case BOOKING_CAR:
                // Unchecked cast: the data extra is expected to be a HashMap with String keys.
                HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("data");
                if (map.containsKey("bookingId")) {
                    // The cast unboxes the value, so it must be a Long. An id of 0 or below, e.g.
                    // -1, leaves the session's booking id unchanged.
                    long idUserBooking = (long) map.get("bookingId");
                    if (idUserBooking > 0) {
                        session.setBookingId(idUserBooking);
                    }
                }
                if (map.containsKey("serverTime")) {
                    final String bookServerTime = (String) map.get("serverTime");
                    // A null or empty server time keeps the previous value in the session.
                    if (bookServerTime != null && !bookServerTime.isEmpty()) {
                        session.setServerTime(bookServerTime);
                    }
                }
                showErrorDialog();
                break;
        }

    }

    /**
     * Starts PickupConfermaActivity with pickupType under PICKUP_CONFERMA_APP_VIEW; this activity
     * is not finished here.
     */
    public void openConfirmationScreen(long idUserBooking) {
        startActivity(new Intent(this, PickupConfermaActivity.class)
                .putExtra("PICKUP_CONFERMA_APP_VIEW", pickupType));
    }

    @Override
    protected String getScreenName() {
        // Same screen name as the first element of every outputMap pair.
        return "confirmPickup";
    }
}
