/*
 * QR code pickup screen: the scanned value and the PICKUP_TYPE extra decide how a pickup starts.
 * For ONDEMAND_CAR the scan must contain the user id, or the loaded flag must be set, before
 * location is sought; otherwise an error dialog is shown. For BOOKING_CAR, location is sought only
 * when the distance check is on; otherwise showPickupError runs at once with a 0,0 location.
 * showPickupError builds a response receiver with error code and message maps, then runs
 * InizioPickupQrCodeTask. That receiver refetches rental state through showStartupErrorDialog,
 * whose PickupOkDialog stores the state and opens the confirmation screen. The loaded flag lives
 * in the shared RentalAppState and is cleared on destroy.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.QrCodeScannerActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ExtendedDialogReceiver;
import com.lorsalia.whitelabel.carsharing.service.PreferenceService;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.task.InizioPickupQrCodeTask;

import java.util.HashMap;
import java.util.Map;

public class PickupQrCodeActivity extends QrCodeScannerActivity {

    /**
     * Read from the launching intent in onCreate, and passed on to the plate screen, the pickup
     * task and the confirmation screen.
     */
    private RentalAppState.ServiceType pickupType;

    /**
     * Shared RentalAppState singleton that holds the user id, loaded flag, booking id and error
     * dictionary used across the pickup screens.
     */
    RentalAppState pickupManager;
    LocationFinder scanner2;



    /**
     * Fetches rental state rather than showing a dialog itself; the PickupOkDialog receiver
     * applies the fetched state and moves on to confirmation, and its close listener is used for
     * the error case.
     */
    private void showStartupErrorDialog() {
        RentalService rentalService = RentalService.getInstance(this);

        AuthorityResponseReceiver r1 = new PickupOkDialog(R.string.alert_error_title, R.string.splash_dialog_startup_error, new PickupQrCodeFinishListener(this));
        // The receiver gets the screen tracker before its pending intent is made, so it can update
        // the loading state while the fetch runs.
        r1.setListener(screenTracker);
        PendingIntent p1 = r1.getPendingIntent(this);

        rentalService.fetchRentalState(p1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent ri = this.getIntent();
        if ( ri != null ) {
            pickupType = (RentalAppState.ServiceType)  ri.getSerializableExtra("PICKUP_TYPE");
        }
        // Created in onCreate so initCamera can start locating at any time; onDestroy stops its
        // updates.
        scanner2 = new LocationFinder(this, 500);

        PreferenceService.getInstance(this);

        // screenTracker must be set here, because initCamera and showPickupError use it and would
        // fail on null.
        screenTracker = getScreenTracker();

        pickupManager = RentalAppState.getInstance(this);

        // Asked for early so the server dictionary may be ready by the time showPickupError reads
        // it; if it is still null, only the local code map is used.
        pickupManager.fetchErrorCodesDictionary();
    }

    @Override
    public void onDestroy() {
        if ( scanner2 != null ) {
            scanner2.stopUpdates();
        }

        // Boolean.valueOf("false") gives FALSE, so the shared loaded flag is cleared and the next
        // ONDEMAND scan must match the user id again.
        pickupManager.setLoaded(Boolean.valueOf("false"));

        super.onDestroy();
    }


    @Override
    public void onInputTargaClick(View v) {
        AnalyticsUtil.getInstance().trackEvent("Q", "Q1");
        Intent intent = new Intent(this, PickupTargaActivity.class);
        // The same pickup type goes to the plate screen, so both entry paths branch the same way.
        intent.putExtra("PICKUP_TYPE", pickupType);
        startActivity(intent);
    }

    @Override
    protected void handleQrCode() {
        //If scanned qrcode correspond to userid go to check!
        CustomAlertDialog alertDialog;
        switch (pickupType){
            case ONDEMAND_CAR:
                String userId = pickupManager.getUserId();
                Boolean isLoaded = pickupManager.getLoaded();
                // A substring match, not equality: with userId "42", a scan of "car-42-x" passes.
                // isLoaded is checked only when the id test fails, and a true value skips the
                // match entirely.
                if((userId != null && userId.length() > 0 && scannedValue.contains(userId)) || isLoaded) {
                    initCamera();
                }else {
                    alertDialog = new CustomAlertDialog(this);
                    alertDialog.setTitle(getResources().getString(R.string.alert_error_title));
                    alertDialog.setMessage("Il qrCode non corrisponde a quello dell'auto selezionata");
                    alertDialog.setIconResources(R.drawable.close_color, -1, -1);
                    alertDialog.setWideButtons(true);
                    alertDialog.setPositiveButton(R.string.button_close, new PickupQrCodeDismissListener(this,alertDialog));
                    alertDialog.show();
                }
                break;

            case BOOKING_CAR:
                //Without distance check the pickup starts with a placeholder location
                boolean distanceCheckEnabled = pickupManager.getContextApp().getDisplaySettings().getDistanceCheckEnabled();
                if(distanceCheckEnabled) {
                    initCamera();
                }else {
                    Location loc=new Location("dummyprovider");
                    loc.setLatitude(0);
                    loc.setLongitude(0);
                    showPickupError(loc);
                }
                break;
            default:
                // Any service type other than the two handled above gets a generic error, and its
                // close listener ends the flow.
                alertDialog = new CustomAlertDialog(this);
                Resources res = getResources();
                alertDialog.setTitle(res.getString(R.string.alert_error_title));
                alertDialog.setMessage(res.getString(R.string.generic_pickup_error));
                alertDialog.setIconResources(R.drawable.close_color, -1, -1);
                alertDialog.setWideButtons(true);
                alertDialog.setPositiveButton(R.string.button_close, new PickupQrCodeCancelListener(this,alertDialog));
                alertDialog.show();
                break;

        }
    }


    /**
     * Despite the name, this starts no camera in the code here: it shows the checking-position
     * state and starts location updates, whose result goes to PickupQrCodeLocationCallback.
     */
    protected void initCamera() {
        PickupQrCodeLocationCallback l1 = new PickupQrCodeLocationCallback(this);
        screenTracker.showCheckingPosition();
        scanner2.startLocating(l1);

    }

    /**
     * Despite the name, this starts the pickup: it builds the response receiver and runs the task.
     * The Location also goes to the retry listener, so a retry reuses the same position.
     */
    final void showPickupError(Location l) {

        AuthorityResponseReceiver r1 = new PickupRetryDialog(R.layout.alert_call_pickup, R.string.pickup_error_title, R.string.pickup_error_message, new PickupQrCodeCloseListener(this), new PickupQrCodeLocationRetryListener(this, l));

        // Maps server error codes to string resources; the map is rebuilt on each call and given
        // to the receiver to pick its message.
        Map<String , Integer> errorCodes = new HashMap<String, Integer>();
        errorCodes.put("QRCODE_ERRATO", R.string.QRCODE_ERRATO);
        errorCodes.put("VEICOLO_LONTANO_DA_DEPOSITO", R.string.alert_message_pickup_not_allowed);
        errorCodes.put("VEHICLE_NOT_AVAILABLE", R.string.pickup_error_message);
        errorCodes.put("ONBOARD_KEY_MISSING", R.string.dropoff_vehicle_key);
        errorCodes.put("NOT_PLUGGED_IN", R.string.dropoff_vehicle_plug);
        errorCodes.put("GLOVEBOX_NOT_LOCKED", R.string.dropoff_vehicle_glove);
        errorCodes.put("USER_FAR_AWAY_FROM_VEHICLE", R.string.pickup_error_vehicle_too_far);
        errorCodes.put("USER_NOT_EXISTS", R.string.pickup_error_user_exists);
        errorCodes.put("VEHICLE_NOT_CORRESPONDING", R.string.pickup_error_message_targa);
        errorCodes.put("MISSING_PAYMENT_DATA", R.string.pickup_error_payment);
        errorCodes.put("INSOLVENT_USER", R.string.alert_text_notification_insolvent_message);
        errorCodes.put("USER_NOT_AUTHORIZED", R.string.pickup_error_authorization);
        errorCodes.put("VEHICLE_NOT_EXISTS", R.string.pickup_error_notexist);
        errorCodes.put("ENGINE_ON", R.string.pickup_error_engine_on);
        errorCodes.put("VEHICLE_NOT_RENTED", R.string.pickup_error_not_rented);
        errorCodes.put("RENTAL_NOT_EXISTS", R.string.pickup_error_rental_not_exists);
        errorCodes.put("OTHER_RENTAL_OPEN", R.string.pickup_error_other_rental_open);
        errorCodes.put("BOOKING_TOO_LONG", R.string.pickup_error_booking_to_long);

        r1.setErrorCodeMap(errorCodes);

        // When the server dictionary has been fetched, it is given as well; when it is null, this
        // step is skipped.
        if ( pickupManager.getErrorCodesDictionary() != null ) {
            r1.setErrorCodes(pickupManager.getErrorCodesDictionary());
        }

        r1.setListener(screenTracker);

        // Keyed by response outcome; each value pairs this screen's name with a short label, for
        // example "KO" gives ("pickupQrCode", "Ko").
        Map<String, Pair<String, String > > messages = new HashMap<String, Pair<String, String> >();
        messages.put("OK", new Pair<String,String>("pickupQrCode", "Ok"));
        messages.put("KO", new Pair<String,String>("pickupQrCode", "Ko"));
        messages.put("VEICOLO_NON_CORRISPONDENTE", new Pair<String,String>("pickupQrCode", "NoBook"));

        r1.setMessages(messages);


        PendingIntent p1 = r1.getPendingIntent(this);
        // Rental id is looked up for the active app view, and the booking id comes from shared
        // state, which may have been set by an earlier BOOKING_CAR response.
        InizioPickupQrCodeTask task = new InizioPickupQrCodeTask(scannedValue, pickupManager.getRentalIdForService(pickupManager.getActiveAppView()), l, p1, this, pickupType, pickupManager.getBookingId());

        task.doExecute();
    }



    /**
     * The confirmation id is ignored; pickupType goes forward under PICKUP_CONFERMA_APP_VIEW so
     * the next screen knows the service kind.
     */
    public void onPickupConfirmed(long confermaId) {
        startActivity(new Intent(this, PickupConfermaActivity.class).putExtra("PICKUP_CONFERMA_APP_VIEW", pickupType));
    }

    @Override
    protected String getScreenName() {
        return "pickupQrCode";
    }

    @Override
    protected int getQrTextResource() {
        return    R.string.qr_code_pickup_text;
    }

    @Override
    protected int getQrTitleResource() {
        return R.string.qr_code_pickup_title;
    }

    /**
     * Receives the rental state fetch: the "data" map is applied to the shared state, the
     * confirmation screen opens with id 0, then the receiver unregisters so it handles only one
     * response.
     */
    private class PickupOkDialog extends SimpleDialogReceiver {
        public PickupOkDialog(int titleId, int textId, View.OnClickListener left) {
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

    /**
     * Receives the pickup task response. ONDEMAND_CAR clears the loaded flag, and BOOKING_CAR
     * copies a booking id and server time from "data". Either way the rental state is then
     * refetched; other types do nothing.
     */
    private class PickupRetryDialog extends ExtendedDialogReceiver {
        public PickupRetryDialog(int layoutId, int titleId, int textId, View.OnClickListener right, View.OnClickListener left) {
            super(layoutId, titleId, textId, right, left);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            switch ( pickupType ) {
                case ONDEMAND_CAR:
                    pickupManager.setLoaded(Boolean.valueOf("false"));
                    showStartupErrorDialog();
                    break;
                case BOOKING_CAR:
                    HashMap<String, Object> data= (HashMap<String, Object> ) intent.getSerializableExtra("data");
                    if ( data.containsKey("bookingId") ) {
                        Long bookingId = (Long) data.get("bookingId");

                        // Only a positive id replaces the stored one; 0 or a negative value keeps
                        // the previous booking id.
                        if ( bookingId > 0L ) {
                            pickupManager.setBookingId(bookingId);
                        }
                    }
                    if ( data.containsKey("serverTime")) {
                        String serverTime = (String) data.get("serverTime");

                        // A null or empty server time leaves the stored value unchanged.
                        if ( serverTime != null && !serverTime.isEmpty()) {
                            pickupManager.setServerTime(serverTime);
                        }
                    }
                    showStartupErrorDialog();
                    break;
            }
        }
    }
}
