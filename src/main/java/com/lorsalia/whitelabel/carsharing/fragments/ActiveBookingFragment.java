/*
 * Drives the screen for a running rental or active booking: it shows elapsed and remaining time,
 * dates, cost, plate, fuel or battery level, range and destination lot, and it routes the
 * drop-off, modify, map and car-image taps. onCreateView builds the views and helpers, then
 * onActivityCreated either renders the RentalDetail passed to the constructor or calls loadRental,
 * whose RentalTask reply reaches RentalDetailReceiver. That receiver calls scheduleVehicleUpdate,
 * whose reply reaches VehicleReceiver, and then calls updateRentalView, which computes the elapsed
 * time and loads the stored Bluetooth token. The inner receivers write the fragment's fields
 * (vehicle, bluetoothToken, bluetoothAvailable, serverTime) directly. The drop-off branch of
 * onClick then reads those fields to pick between the Bluetooth close, the location check and the
 * error dialogs.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.ReportDelayActivity;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.B2BModifyBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.DettaglioNoleggioActivity;
import com.lorsalia.whitelabel.carsharing.activity.GmapActivity;
import com.lorsalia.whitelabel.carsharing.activity.listener.BookingDetailsCallback;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraAvvioRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffInfoActivity;
import com.lorsalia.whitelabel.carsharing.bluetooth.BluetoothController;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ParkingTaskDispatcher;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.location.MapLocationFinder;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Rental;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.model.bluetooth.BluetoothToken;
import com.lorsalia.whitelabel.carsharing.task.ProxyRestDatabase;
import com.lorsalia.whitelabel.carsharing.task.RentalDetailTask;
import com.lorsalia.whitelabel.carsharing.task.RentalTask;
import com.lorsalia.whitelabel.carsharing.task.bluetooth.GetBluetoothTokenTask;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ActiveBookingFragment extends Fragment implements View.OnClickListener, BookingDetailsCallback,
        LocationListener, LocationCallback {

    /**
     * One minute in milliseconds; updateRentalView adds it to the elapsed time before display.
     */
    private static final int MINUTES_RESOLUTION = 60000;
    /**
     * Created in onCreateView with the value 500f and started by startProximityWatch; onDestroy
     * stops its updates.
     */
    LocationFinder proximityMonitor;
    /**
     * Shown by onActivityCreated and dismissed by the receivers once their replies arrive;
     * onDestroy dismisses it and sets it to null.
     */
    LoadingDialog loader;
    private ParkingTaskDispatcher vehicleUpdateScheduler;
    MapLocationFinder locationUpdater;
    Veicolo vehicle;
    ParkingLot destinationLot;
    BluetoothToken bluetoothToken;
    private AlertDialog errorDialog;
    /**
     * Time since the rental started, as shown in activeTimeText; updateRentalView makes it
     * non-negative.
     */
    private long elapsedMillis = 0l;
    /**
     * Time until the booking end plus any delay; it is negative once the end has passed, and
     * formatDuration then prefixes "-".
     */
    private long remainingMillis = 0l;
    private ConfigReceiver errorReceiver;
    private RentalDetail rentalDetail;
    private BookingDetails booking;
    private RentalService notificationScheduler;
    private String vehicleId;
    private String serverTime;
    private ImageView batteryImage;
    private TextView plateText;
    private TextView fuelText;
    private TextView fuelLabel;
    private TextView activeTimeText;
    private TextView timeLeftText;
    private TextView startDateText;
    private TextView endDateText;
    private TextView costText;
    private TextView costLabel;
    private TextView depositText;
    private TextView rangeText;
    private TextView rangeLabel;
    private TextView terminateText;
    private TextView bonusText;
    private TextView pnrText;
    private TextView pnrLabel;
    private Button mapButton;
    private View returnContainer;
    private Button modifyButton;
    private Button dropOffButton;
    private ImageView carImage;
    private RentalTask rentalTask;
    private BluetoothAdapter bluetoothAdapter;
    private LatLng lastLatLng;
    private View rootView;
    private ContextApp contextApp;
    /**
     * Saved to the arguments Bundle in onPause; onResume copies it back only when the stored value
     * is positive.
     */
    private long bookingTimeLeftMillis = 0l;
    private ParkingLot pickupLot;
    private RentalDetailReceiver rentalDetailReceiver;
    private SharedPreferences prefs;
    /**
     * Set by VehicleReceiver from the app and vehicle Bluetooth flags; until the vehicle reply
     * arrives it stays false, so no token is requested and the offline drop-off branch does
     * nothing.
     */
    private boolean bluetoothAvailable = false;
    /**
     * Makes fetchRentalDetail send its request at most once per fragment instance.
     */
    private boolean detailRequested = false;
    private RentalDetailTask rentalDetailTask;

    /**
     * With a rental detail, onActivityCreated renders it directly instead of calling loadRental.
     */
    @SuppressLint("ValidFragment")
    public ActiveBookingFragment(RentalDetail rentalDetail, String serverTime) {
        this.rentalDetail = rentalDetail;
        this.serverTime = serverTime;
    }

    /**
     * The service type and id are read from the active app view: "BOOKING_CAR" sends "BOOKING"
     * with the booking code, and any other view sends "RENTAL" with the first rental's id. The
     * booking view therefore needs booking set, and the other views need a non-empty rentals list.
     * The reply reaches BluetoothTokenReceiver, which stores the token.
     */
    private void requestBluetoothToken() {
        PendingIntent pendingIntent = new BluetoothTokenReceiver().getPendingIntent(this.getActivity());
        String serviceType = RentalAppState.getInstance(this.getContext()).getActiveAppView().equals("BOOKING_CAR") ? "BOOKING" : "RENTAL";
        Long id = RentalAppState.getInstance(this.getContext()).getActiveAppView().equals("BOOKING_CAR") ? this.booking.getCodeBoooking() : ((Rental) RentalAppState.getInstance(this.getContext()).getRentals().get(0)).getRentalId();
        GetBluetoothTokenTask task = new GetBluetoothTokenTask(id, serviceType, pendingIntent, this.getContext());
        task.doExecute();

    }

    /**
     * When location is off, the GPS dialog is shown and no location watch starts; otherwise the
     * proximity watch starts right away.
     */
    final void ensureLocationEnabled() {
        if (!isLocationEnabled(getActivity())) {
            showGpsDisabledDialog();
        } else {
            startProximityWatch();
        }
    }

    /**
     * Its reply reaches the same rentalDetailReceiver as loadRental, so it ends in
     * updateRentalView, which calls this method again when cost display is on. The flag stops that
     * from looping into endless requests.
     */
    private void fetchRentalDetail() {
        if (detailRequested) {
            return;
        }

        detailRequested = true;

        // An exception here is only logged, and detailRequested stays true, so this fragment sends
        // no second request.
        try {
            // A receiver still registered from an earlier request is unregistered before a new
            // pending intent is taken from it.
            if (rentalDetailReceiver.isRegistered()) {
                rentalDetailReceiver.unregister(getActivity());
            }
            PendingIntent pendingIntent = rentalDetailReceiver.getPendingIntent(getActivity());

            RentalAppState state = RentalAppState.getInstance(getActivity());

            // The pickup rental id is used unless it is -1, in which case the recovery rental id
            // is used instead.
            Long currentRentalId = state.getPickupRentalId() == -1 ? state.getRecoveryRentalId() : state.getPickupRentalId();
            rentalDetailTask = new RentalDetailTask(currentRentalId, state.getBookingId(), pendingIntent, getActivity());
            rentalDetailTask.execute(pendingIntent);
        } catch (Exception e) {
            DebugLog.error("CarSharingEx", e.getMessage());
        }
    }

    /**
     * True only when booking exists and its code is neither null nor 0; it selects the
     * booking-based paths in onActivityCreated and onActivityResult.
     */
    private boolean hasBooking() {
        return booking != null && booking.getCodeBoooking() != null && booking.getCodeBoooking() != 0;
    }

    /**
     * Opens the charging flow before drop-off and passes the current vehicle under
     * "VEICOLO_DROPOFF".
     */
    final void startChargingProcedure() {
        Intent intent = new Intent(getActivity(), ProceduraAvvioRicaricaActivity.class);
        intent.putExtra("PRE_DROPOFF", true);
        intent.putExtra("VEICOLO_DROPOFF", vehicle);
        startActivity(intent);
    }

    /**
     * Reads the five token strings stored by saveBluetoothToken, using the same key prefixes
     * followed by an id. The id is the booking code in the "BOOKING_CAR" view and the first rental
     * id in "ONDEMAND_CAR"; in any other view it is null, so the keys end in "null".
     */
    private void loadBluetoothToken() {
        prefs = this.getContext().getSharedPreferences(
                this.getContext().getString(R.string.stato_applicazione_file_key), Context.MODE_PRIVATE);
        bluetoothToken = null;
        Long bookingId = null;
        if (RentalAppState.getInstance(this.getContext()).getActiveAppView().equals("BOOKING_CAR")) {
            bookingId = booking.getCodeBoooking();
        } else if (RentalAppState.getInstance(this.getContext()).getActiveAppView().equals("ONDEMAND_CAR")) {
            bookingId = ((Rental) RentalAppState.getInstance(this.getContext()).getRentals().get(0)).getRentalId();
        }
        try {
            // A missing key returns null, so a token object is still built from null strings.
            String openToken = prefs.getString("OPEN_TOKEN_" + bookingId, null);
            String closeToken = prefs.getString("CLOSE_TOKEN_" + bookingId, null);
            String idBLEToken = prefs.getString("IDBLE_TOKEN_" + bookingId, null);
            String serviceUUIDToken = prefs.getString("S_UUID_TOKEN_" + bookingId, null);
            String charUUIDToken = prefs.getString("C_UUID_TOKEN_" + bookingId, null);

            bluetoothToken = new BluetoothToken(openToken, closeToken, idBLEToken, serviceUUIDToken, charUUIDToken);

        } catch (NullPointerException ex) {
            ex.getMessage();
        }
        // bluetoothToken is still null here only if the try block ended with a
        // NullPointerException; in that case a fresh token is requested, but only when Bluetooth
        // is available.
        if (bluetoothToken == null && bluetoothAvailable) {
            requestBluetoothToken();
        }
    }

    /**
     * Writes the token under "OPEN_TOKEN_", "CLOSE_TOKEN_", "IDBLE_TOKEN_", "S_UUID_TOKEN_" and
     * "C_UUID_TOKEN_" plus a suffix; loadBluetoothToken must build the same keys to read it back.
     * For example, rental 42 in the "ONDEMAND_CAR" view is stored as "OPEN_TOKEN_42".
     * bluetoothToken must be non-null here.
     */
    private void saveBluetoothToken() {
        SharedPreferences sharedPref = this.getContext().getSharedPreferences(
                this.getContext().getString(R.string.stato_applicazione_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("STATO_APPLICAZIONE_ID_BOOKING", String.valueOf(RentalAppState.getInstance(this.getContext()).getBookingId()));
        // The suffix is the first rental id in the "ONDEMAND_CAR" view and the app state's booking
        // id in any other view.
        String keySuffix = RentalAppState.getInstance(this.getContext()).getActiveAppView().equals("ONDEMAND_CAR")
                ? String.valueOf(((Rental) RentalAppState.getInstance(this.getContext()).getRentals().get(0)).getRentalId())
                : String.valueOf(RentalAppState.getInstance(this.getContext()).getBookingId());
        editor.putString("OPEN_TOKEN_" + keySuffix, bluetoothToken.getOpen_string());
        editor.putString("CLOSE_TOKEN_" + keySuffix, bluetoothToken.getClose_string());
        editor.putString("IDBLE_TOKEN_" + keySuffix, bluetoothToken.getIdBLE());
        editor.putString("S_UUID_TOKEN_" + keySuffix, bluetoothToken.getServiceUUID());
        editor.putString("C_UUID_TOKEN_" + keySuffix, bluetoothToken.getCharacteristicUUID());
        // apply() writes to disk asynchronously; the in-memory SharedPreferences values can be
        // read back at once.
        editor.apply();
    }

    /**
     * Called at the end of VehicleReceiver.handleResponse, so the route link appears only after
     * the vehicle data has arrived.
     */
    private void setupRouteLink() {
        TextView textView = rootView.findViewById(R.id.percorso_auto_prenotazione);
        textView.setVisibility(View.VISIBLE);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new RouteDistanceClickListener(this));
    }

    /**
     * Requires vehicle to be non-null, because its plate goes into the message; onClick checks
     * this before calling here.
     */
    private void showCloseConfirmDialog() {

        int positiveLabel;
        int negativeLabel;
        int questionMark;

        // With a network connection, the buttons offer a Bluetooth close or a standard close;
        // without one, they are confirm and back, with a different closing text.
        if (RentalAppState.isNetworkAvailable(getActivity())) {
            positiveLabel = R.string.button_bluetooth;
            negativeLabel = R.string.button_standard;
            questionMark = R.string.question_mark;
        } else {
            positiveLabel = R.string.button_confirm;
            negativeLabel = R.string.button_back;
            questionMark = R.string.bt_conferma_apertura_msg_2;
        }

        // True only in the online case; the negative-button handler receives it to decide whether
        // to refresh.
        boolean standard = negativeLabel == R.string.button_standard;

        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.bt_conferma_chiusura));
        String messaggio = getActivity().getString(R.string.bt_conferma_chiusura_msg_1) +
                " " + vehicle.getPlate() + " " +
                getActivity().getString(questionMark);

        alertDialog.setMessage(messaggio);
        alertDialog.setPositiveButton(positiveLabel, new FineLocationClick(this, alertDialog));
        alertDialog.setNegativeButton(negativeLabel, new DismissAndMaybeRefreshClick(this, alertDialog, standard));
        alertDialog.show();

    }

    private void showEnableBluetoothDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.title_attiva_bt));
        String messaggio = getActivity().getString(R.string.msg_attiva_bt);
        alertDialog.setMessage(messaggio);
        alertDialog.setPositiveButton(R.string.button_ok, new DismissClickListener(this, alertDialog));
        alertDialog.show();
    }

    /**
     * Shown on an offline drop-off when no Bluetooth token is held.
     */
    private void showNoCoverageDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.title_nessuna_copertura));
        String messaggio = getActivity().getString(R.string.msg_nessuna_copertura);
        alertDialog.setMessage(messaggio);
        alertDialog.setPositiveButton(R.string.button_ok, new DialogDismissClick(this, alertDialog));
        alertDialog.show();
    }

    /**
     * "Yes" goes to StartChargingClick and "no" to SkipChargingClick; -1 leaves the third button
     * without an icon.
     */
    final void showChargeDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        Resources resources = getResources();
        String messaggio = resources.getString(R.string.vuoi_mettere_auto_in_carica);
        String titolo = resources.getString(R.string.avvio_ricarica_title);
        alertDialog.setMessage(messaggio);
        alertDialog.setTitle(titolo);
        alertDialog.setButtonIcons(R.drawable.ic_avvia_ric, R.drawable.annulla, -1);
        alertDialog.setIconsVisible(Boolean.TRUE);
        alertDialog.setPositiveButton(R.string.button_yes, new StartChargingClick(this, alertDialog));
        alertDialog.setNegativeButton(R.string.button_no, new SkipChargingClick(this, alertDialog));
        alertDialog.show();
    }

    /**
     * Chooses among four cases. With a nonzero delay, that many seconds are first added to the
     * booking end: for example, an end of 10:00:00 with a delay of 900 becomes 10:15:00. The
     * result is then measured from serverTime when it is non-empty, or from the device clock
     * otherwise.
     */
    private void updateRemainingTime() {
        try {
            // getDelay() is unboxed here, so a null delay throws a NullPointerException, and the
            // catch then falls back to the plain end time measured on the device clock.
            if (booking.getDelay() != 0) {
                if (this.serverTime != null && this.serverTime.length() > 0) {
                    remainingMillis = DateUtils.durationMillis(
                            DateUtils.formatDateTime(this.serverTime),
                            DateUtils.formatDateTime(addSecondsToDate(booking.getDataEnd(), booking.getDelay().intValue())));
                } else {
                    remainingMillis = DateUtils.millisUntil(
                            DateUtils.formatDateTime(addSecondsToDate(booking.getDataEnd(), booking.getDelay().intValue())));
                }
            } else {
                if (this.serverTime != null && this.serverTime.length() > 0) {
                    remainingMillis = DateUtils.durationMillis(
                            DateUtils.formatDateTime(this.serverTime),
                            DateUtils.formatDateTime(booking.getDataEnd()));
                } else {
                    remainingMillis = DateUtils.millisUntil(
                            DateUtils.formatDateTime(booking.getDataEnd()));
                }
            }
        } catch (Exception e) {
            remainingMillis = DateUtils.millisUntil(
                    DateUtils.formatDateTime(booking.getDataEnd()));
            DebugLog.error("CarSharingEx", e.getMessage());
        }
        timeLeftText.setText(formatDuration(remainingMillis));

        // se il tempo è scaduto
        if (remainingMillis <= 0) {
            // The text turns red once the end has been reached or passed; nothing in this method
            // sets it back to another colour.
            timeLeftText.setTextColor(this.getResources().getColor(android.R.color.holo_red_dark));
        }
    }

    /**
     * Stops proximity and map location updates and then clears loader. startProximityWatch and
     * VehicleReceiver check loader for null after this; the other receivers do not.
     */
    @Override
    public void onDestroy() {
        if (proximityMonitor != null) {
            proximityMonitor.stopUpdates();
        }
        if (locationUpdater != null) {
            locationUpdater.stopUpdates();
        }
        super.onDestroy();
        // loader is set to null after the dismiss, so later receiver callbacks that check for null
        // skip it.
        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
    }

    /**
     * The key "active_boking_time_left" must match the one read in onResume and onActivityCreated.
     */
    @Override
    public void onPause() {
        getArguments().putLong("active_boking_time_left", bookingTimeLeftMillis);
        super.onPause();
    }

    @Override
    public void onResume() {
        // getArguments() must be non-null here; both factories set an empty Bundle, and an absent
        // key reads as 0, which leaves the current value in place.
        long timeLeft = getArguments().getLong("active_boking_time_left");

        if (timeLeft > 0) {
            bookingTimeLeftMillis = timeLeft;
        }
        // Runs on every resume, so each return to the screen starts a new rental fetch when the
        // network is available.
        reloadRental();

        super.onResume();
    }

    /**
     * Online, a RentalTask is sent and its reply is handled by RentalDetailReceiver. Offline, the
     * cached detail from ProxyRestDatabase goes through the same state updates, but this branch
     * does not call updateRentalView or dismiss the loader. In the offline case the loader is
     * dismissed by VehicleReceiver when the vehicle reply arrives.
     */
    public void loadRental() {
        if (RentalAppState.isNetworkAvailable(this.getContext())) {
            try {
                if (rentalDetailReceiver.isRegistered()) {
                    rentalDetailReceiver.unregister(getActivity());
                }
                PendingIntent pendingIntent = rentalDetailReceiver.getPendingIntent(getActivity());
                RentalAppState state = RentalAppState.getInstance(getActivity());
                // Uses the same choice as fetchRentalDetail: the pickup rental id unless it is -1,
                // otherwise the recovery rental id.
                Long currentRentalId = state.getPickupRentalId() == -1 ? state.getRecoveryRentalId() : state.getPickupRentalId();
                rentalTask = new RentalTask(pendingIntent, getActivity(), currentRentalId);
                rentalTask.execute(pendingIntent);
            } catch (Exception e) {
                DebugLog.error("CarSharingEx", e.getMessage());
            }
        } else {
            RentalDetail rentalDetail = ProxyRestDatabase.getRentalDetailOffline(this.getContext());
            RentalAppState state = RentalAppState.getInstance(getActivity());
            String reference = rentalDetail.getPlate();
            if (rentalDetail.getServerTime() != null && rentalDetail.getServerTime().length() > 0) {
                serverTime = rentalDetail.getServerTime();
            }
            vehicleId = rentalDetail.getVehicleId();
            scheduleVehicleUpdate(vehicleId);
            state.setRentalState(RentalAppState.RentalState.PICKUP);
            state.setRentalReference(reference);

        }
    }

    /**
     * loader can be null here after onDestroy, so the loading message is skipped.
     */
    protected void startProximityWatch() {
        ActiveBookingLocationListener listener = new ActiveBookingLocationListener(this);
        if (loader != null) loader.showCheckingPosition();
        // The listener keeps a reference to this fragment so that position results can call back
        // into it.
        proximityMonitor.startLocating(listener);
    }

    /**
     * "No" is handled by OkClickListener and "yes" by LocationSettingsClickListener; onCreateView
     * also shows this dialog when location is off at creation.
     */
    public void showGpsDisabledDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        Resources resources = getResources();
        String messaggio = resources.getString(R.string.gps_message);
        String titolo = resources.getString(R.string.gps_title);
        alertDialog.setTitle(titolo);
        alertDialog.setMessage(messaggio);
        alertDialog.setNegativeButton(R.string.segnalazione_label_no, new OkClickListener(this, alertDialog));
        alertDialog.setPositiveButton(R.string.segnalazione_label_yes, new LocationSettingsClickListener(this, alertDialog));
        alertDialog.show();
    }

    public void reloadRental() {
        this.loadRental();
    }

    @Override
    public void onClick(View v) {
        // The intent and bundle are built for every click, but only the map button uses them.
        Intent intent = new Intent(getActivity(), GmapActivity.class);
        Bundle parameters = new Bundle();
        switch (v.getId()) {
            //Drop-off button click
            case R.id.btn_dropOff:

                // The drop-off decision runs as follows. A missing vehicle shows the error dialog.
                // Online, a token plus available and enabled Bluetooth leads to the close
                // confirmation, and anything else leads to the location check. Offline with
                // Bluetooth available, a missing token shows the no-coverage dialog, a
                // switched-off adapter shows the enable-Bluetooth dialog, and otherwise the close
                // confirmation appears. Offline without Bluetooth, nothing is shown.
                if (vehicle != null) {
                    if (RentalAppState.isNetworkAvailable(getContext())) {
                        if (bluetoothToken != null && bluetoothAvailable && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            showCloseConfirmDialog();
                        } else {
                            ensureLocationEnabled();
                        }
                    } else if (bluetoothAvailable) { // 1) Authorization Token is mandatory
                            if (bluetoothToken == null) {
                                showNoCoverageDialog();

                            } else if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) { // 2) Bluetooth must be switched on
                                showEnableBluetoothDialog();

                            } else {
                                showCloseConfirmDialog();
                            }
                    }
                    // show error
                } else {
                    showErrorDialog(null);
                }
                break;

            //Modify button click
            case R.id.btn_modifica_prenotazione:
                // Requires booking to be non-null. Each lot loop stops at the first lot whose id
                // matches, and when no lot matches, that extra is simply not added.
                Intent intentModify2 = new Intent(this.getContext(), B2BModifyBookingActivity.class);
                Bundle parametersModify2 = new Bundle();
                parametersModify2.putLong("modifyBookingId", booking.getCodeBoooking());
                parametersModify2.putString("data_start", booking.getDataStart());
                parametersModify2.putString("data_end", booking.getDataEnd());
                parametersModify2.putSerializable("typeVehicle", booking.getTipologiaVeicoloRichiesto());
                for (ParkingLot parkingLotDest : RentalAppState.getInstance(this.getActivity()).getParkingLots()) {
                    if (parkingLotDest.getId() == (booking.getDestinationParkingLotId())) {
                        destinationLot = parkingLotDest;
                        parametersModify2.putSerializable("depositDestinazione", destinationLot);
                        break;
                    }
                }
                for (ParkingLot parkingLotPickup : RentalAppState.getInstance(this.getActivity()).getParkingLots()) {
                    if (parkingLotPickup.getId() == (booking.getParkingLotId())) {
                        pickupLot = parkingLotPickup;
                        parametersModify2.putSerializable("depositRitiro", pickupLot);
                        break;
                    }
                }
                intentModify2.putExtras(parametersModify2);
                startActivity(intentModify2);
                break;

            // The car's picture opens the rental's detail, with the car
            case R.id.image_layout_car:
                startActivity(new Intent(getActivity(), DettaglioNoleggioActivity.class).putExtra("VEICOLO", vehicle));
                break;

            //See map button click
            case R.id.btn_vedi_mappa:
                intent.putExtras(parameters);
                intent.putExtra("FROM_PRENOTAZIONE_ACTIVE_BOOKING", true);
                intent.putExtra("VEICOLO_FROM_ACTIVE_BOOKING", vehicle);
                // rentalDetail is read here without a null check, so it must already be set,
                // either by the constructor or by updateRentalView; when a booking exists, its
                // parking lot id replaces this value.
                intent.putExtra("parkingLotId", this.rentalDetail.getParkingLotId());
                if (this.booking != null) {
                    intent.putExtra("bookingId", this.booking.getCodeBoooking());
                    intent.putExtra("parkingLotId", this.booking.getParkingLotId());
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        DebugLog.error("***", "" + location);
        // Keeps the most recent position from locationUpdater as a LatLng.
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocation(final Location location) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 0 is the only code handled. When the first permission is granted, the
        // Bluetooth controller is initialised with the current token and vehicle, and drop-off
        // info then opens with the Bluetooth close flag; a denial does nothing.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BluetoothController.getInstance().init(getActivity(), bluetoothToken, RentalAppState.getInstance(this.getContext()), vehicle);
                    openDropoffInfo(true);
                }
                return;
            }
        }
    }

    private void showErrorDialog(String error) {

        if (errorDialog != null) {
            errorDialog.cancel();
        }
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());

        Resources resources = getResources();
        String messaggio;
        // A null error shows the generic vehicle error. An error containing "ERROR CODE" is
        // appended in parentheses, so "ERROR CODE 7" becomes the generic text followed by " (ERROR
        // CODE 7)". Any other text is shown as it is.
        if (error == null) {
            messaggio = resources.getString(R.string.errore_recupero_veicolo);
        } else if (error.contains("ERROR CODE")) {
            messaggio = getResources().getString(R.string.errore_recupero_veicolo) + " (" + error + ")";
        } else {
            messaggio = error;
        }
        String titolo = resources.getString(R.string.alert_error_title);
        alertDialog.setTitle(titolo);
        alertDialog.setMessage(messaggio);
        alertDialog.setButtonIcons(R.drawable.close_color, -1, -1);
        alertDialog.setIconsVisible(Boolean.TRUE);
        alertDialog.setPositiveButton(R.string.button_close, new DismissButtonClickListener(this, alertDialog));
        alertDialog.show();
    }

    /**
     * Requires vehicle together with its current status and model, whose position, accuracy and
     * fuel supply are passed on; the "chiusura_bt" extra is added only when closeHasBluetooth is
     * true.
     */
    void openDropoffInfo(boolean closeHasBluetooth) {
        Intent dropOffIntent = new Intent(getActivity(), DropoffInfoActivity.class);

        dropOffIntent.putExtra("lat", vehicle.getCurrentVehicleStatus().getLatitude());
        dropOffIntent.putExtra("lon", vehicle.getCurrentVehicleStatus().getLongitude());
        dropOffIntent.putExtra("accuracy", vehicle.getCurrentVehicleStatus().getAccuracy());
        dropOffIntent.putExtra("fuel_supply", vehicle.getVehicleModel().getFuelSupply());

        if (closeHasBluetooth) {
            dropOffIntent.putExtra("chiusura_bt", true);
        }

        startActivity(dropOffIntent);
    }

    public void scheduleVehicleUpdate(String vehicleId) {
        // Each call creates a new VehicleReceiver, whose handleResponse fills in the vehicle
        // fields of the screen.
        PendingIntent pendingIntent = new VehicleReceiver().getPendingIntent(getActivity());
        vehicleUpdateScheduler.loadVehicle(pendingIntent, vehicleId);
    }

    /**
     * Both factories pass a fresh empty Bundle to setArguments; only the constructor argument differs.
     */
    public static ActiveBookingFragment newBookingInstance(BookingDetails booking, String serverTime) {
        ActiveBookingFragment fragment = new ActiveBookingFragment(booking, serverTime);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static ActiveBookingFragment newRentalInstance(RentalDetail rentalDetail, String serverTime) {
        ActiveBookingFragment fragment = new ActiveBookingFragment(rentalDetail, serverTime);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, the location mode is read; a missing setting leaves 0, which equals
        // LOCATION_MODE_OFF and so reports location as off. Older versions report location as on
        // when the allowed-providers string is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                DebugLog.error("***", e.getMessage());
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the fragment layout
        rootView = inflater.inflate(R.layout.activity_active_booking2, container, false);
        // The receiver and loader are created first, because onActivityCreated and all the receivers use
        // them.
        rentalDetailReceiver = new RentalDetailReceiver();
        loader = new LoadingDialog(this.getActivity());

        // locationUpdater starts right away with this fragment as its listener, and it runs until
        // onDestroy stops it.
        vehicleUpdateScheduler = ParkingTaskDispatcher.getInstance(this.getActivity());
        locationUpdater = new MapLocationFinder(this.getActivity());
        locationUpdater.setListener(this);
        locationUpdater.startLocating(this);
        contextApp = RentalAppState.getInstance(this.getContext()).getContextApp();
        proximityMonitor = new LocationFinder(this.getActivity(), 500f);
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter() returns null on devices without Bluetooth, which is why the drop-off checks
        // in onClick test the adapter for null.
        bluetoothAdapter = bluetoothManager.getAdapter();

        plateText = rootView.findViewById(R.id.txt_active_boogking_targa);
        activeTimeText = rootView.findViewById(R.id.txt_time_active);
        timeLeftText = rootView.findViewById(R.id.txt_time_left);
        startDateText = rootView.findViewById(R.id.txt_active_date_start);
        fuelLabel = rootView.findViewById(R.id.txt_rifornimento_label);
        fuelText = rootView.findViewById(R.id.txt_rifornimento_txt);
        depositText = rootView.findViewById(R.id.txt_active_deposito);
        endDateText = rootView.findViewById(R.id.txt_active_consegna);
        costText = rootView.findViewById(R.id.txt_costo_text);
        costLabel = rootView.findViewById(R.id.text_costo_label);
        rangeText = rootView.findViewById(R.id.txt_km_autonomia_txt);
        rangeLabel = rootView.findViewById(R.id.txt_km_autonomia_label);
        batteryImage = rootView.findViewById(R.id.battery_image_active_booking);
        pnrText = rootView.findViewById(R.id.txt_pnr);
        pnrLabel = rootView.findViewById(R.id.lbl_pnr);
        mapButton = rootView.findViewById(R.id.btn_vedi_mappa);
        returnContainer = rootView.findViewById(R.id.riconsegna_prenotata_container);
        terminateText = rootView.findViewById(R.id.termina_noleggio_text_descrizione);
        bonusText = rootView.findViewById(R.id.label_bonus_charge);
        // Lets the HTML link that VehicleReceiver later puts in bonusText respond to taps.
        bonusText.setMovementMethod(LinkMovementMethod.getInstance());
        dropOffButton = rootView.findViewById(R.id.btn_dropOff);
        dropOffButton.setOnClickListener(this);
        carImage = rootView.findViewById(R.id.image_layout_car);
        carImage.setOnClickListener(this);

        ImageView infoImage = rootView.findViewById(R.id.termina_noleggio_info_image);
        infoImage.setOnClickListener(new InfoImageClickListener(this));

        mapButton.setOnClickListener(this);

        // Shows the GPS prompt as soon as the view is built, before any drop-off is attempted.
        if (!isLocationEnabled(this.getActivity())) {
            showGpsDisabledDialog();
        }

        modifyButton = rootView.findViewById(R.id.btn_modifica_prenotazione);
        modifyButton.setOnClickListener(this);
        // the time left opens the delay form, whose minutes onActivityResult adds to it
        timeLeftText.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), ReportDelayActivity.class), 0));

        return rootView;
    }

    /**
     * Used by newBookingInstance; rentalDetail stays null, so onActivityCreated takes the
     * loadRental path.
     */
    public ActiveBookingFragment(BookingDetails booking, String serverTime) {
        this.booking = booking;
        this.serverTime = serverTime;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        AnalyticsUtil.getInstance().trackEvent("N", "");

        // A saved state restores the time-left text from the same key that onPause uses; without
        // one, the remaining time is computed only when a booking with a code exists.
        if (savedInstanceState != null) {
            bookingTimeLeftMillis = savedInstanceState.getLong("active_boking_time_left");
            timeLeftText.setText(formatDuration(bookingTimeLeftMillis));
        } else if (hasBooking()) {
            updateRemainingTime();
        }
        // Shown before either path begins, and dismissed later by the receivers.
        loader.showLoading();
        if (rentalDetail != null) {
            updateRentalView(this.rentalDetail);
            scheduleVehicleUpdate(this.rentalDetail.getVehicleId());
        } else {
            this.loadRental();
        }
    }

    /**
     * Leaves booking and rentalDetail null, so onActivityCreated takes the loadRental path.
     */
    public ActiveBookingFragment() {
    }

    public void updateRentalView(RentalDetail rentalDetail) {
        Log.i("ActiveBookingF", "creaAggiornaView");
        this.rentalDetail = rentalDetail;
        RentalAppState state = RentalAppState.getInstance(this.getActivity());

        try {
            // The elapsed time runs from the rental start to serverTime when it is non-empty, or
            // to the device clock otherwise; any exception falls back to the device clock.
            if (this.serverTime != null && this.serverTime.length() > 0) {
                elapsedMillis = DateUtils.durationMillis(
                        DateUtils.formatDateTime(this.rentalDetail.getDateStart()),
                        DateUtils.formatDateTime(this.serverTime));
            } else {
                elapsedMillis = DateUtils.millisUntil(
                        DateUtils.formatDateTime(this.rentalDetail.getDateStart()));
            }
        } catch (Exception e) {
            elapsedMillis = DateUtils.millisUntil(
                    DateUtils.formatDateTime(this.rentalDetail.getDateStart()));
            DebugLog.error("CarSharingEx", e.getMessage());
        }

        // A nonzero duration from the server replaces the computed value. For example, a duration
        // of 5,400,000 ms plus one minute gives 5,460,000 ms, which is shown as "1h 31m".
        if (rentalDetail.getDuration() != 0) {
            elapsedMillis = rentalDetail.getDuration();
        }
        // Add one minute to the elapsed time
        elapsedMillis += MINUTES_RESOLUTION;
        // A negative value is mirrored, so -120000 becomes 120000; zero stays zero.
        if (elapsedMillis <= 0) {
            elapsedMillis = elapsedMillis * -1;
        }
        activeTimeText.setText(formatDuration(elapsedMillis));
        startDateText.setText(DateUtils.formatDateTime(this.rentalDetail.getDateStart()));

        plateText.setText(rentalDetail.getPlate());

        // String.format uses the default locale, so a cost of 12.5 is shown as "12.50 €" or as
        // "12,50 €", depending on the locale's decimal separator.
        costText.setText(String.format("%.2f", rentalDetail.getCost()) + " €");

        if (booking != null && booking.getDataEnd() != null) {
            endDateText.setText(DateUtils.formatDateTime(booking.getDataEnd()));
        } else {
            endDateText.setText(" - ");
        }

        Long bookingId = state.getRentalIdForService(RentalAppState.ServiceType.BOOKING_CAR.toString());

        // se si arriva ad una prenotazione attiva
        if (bookingId != null && bookingId > 0) {
            List<ParkingLot> parkingLotList = state.getParkingLots();
            for (ParkingLot item : parkingLotList) {
                // When the pickup and destination ids are equal, the destination test matches
                // first and pickupLot is not assigned for that lot.
                if (booking != null && item.getId() == booking.getDestinationParkingLotId()) {
                    depositText.setText(item.getName());
                    destinationLot = item;
                } else if (booking != null && item.getId() == (booking.getParkingLotId())) {
                    pickupLot = item;
                }
            }
            returnContainer.setVisibility(View.VISIBLE);
            pnrText.setVisibility(View.VISIBLE);
            pnrText.setText("" + booking.getCodeBoooking());
            pnrLabel.setVisibility(View.VISIBLE);

        } else {    //che fare quando non si arriva ad un noleggio da una prenotazione
            returnContainer.setVisibility(View.GONE);
            pnrText.setVisibility(View.GONE);
            pnrLabel.setVisibility(View.GONE);
        }

        // With cost display on, fetchRentalDetail sends one extra request per fragment; otherwise
        // the cost label and value are hidden.
        if (state.getContextApp().getDisplaySettings().getShowCost()) {
            fetchRentalDetail();
        } else {
            costLabel.setVisibility(View.GONE);
            costText.setVisibility(View.GONE);
        }

        // The third text is used only with a positive booking id while the app state is in pickup.
        if (bookingId != null && bookingId > 0 && state.isPickup()) {
            terminateText.setText(R.string.termina_noleggio_testo3);
        } else {
            terminateText.setText(R.string.termina_noleggio_testo2);
        }

        // Runs last, after the view is filled in; whether a missing token is requested depends on
        // whether VehicleReceiver has already set bluetoothAvailable.
        this.loadBluetoothToken();
    }

    /**
     * The sign is taken first and the absolute value is formatted. Up to 23 whole hours, the
     * result is "Xh Ym", so -5,400,000 becomes "-1h 30m". From 24 hours on, the day count is shown
     * with "g", so 90,061,000 ms (25h 1m 1s) becomes "1g 1h 1m".
     */
    public String formatDuration(long millis) {

        String sign = "";
        if (millis < 0) {
            sign = "-";
        }

        millis = Math.abs(millis);

        if (TimeUnit.MILLISECONDS.toHours(millis) <= 23 && TimeUnit.MILLISECONDS.toHours(millis) >= -23) {

            return sign + String.format("%dh %dm",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % 60
            );
        } else {
            return sign + String.format("%dg %dh %dm",
                    TimeUnit.MILLISECONDS.toDays(millis),
                    TimeUnit.MILLISECONDS.toHours(millis) % 24,
                    TimeUnit.MILLISECONDS.toMinutes(millis) % 60
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled. "param_minutes" must hold an integer string, because
        // Integer.parseInt throws on null or non-numeric text.
        if (resultCode == Activity.RESULT_OK) {
            if (hasBooking()) {
                String returnString = data.getStringExtra("param_minutes");
                // Positive minutes are added on top of the stored delay in seconds, and the result
                // is measured from the device clock: for example, a delay of 600 with 15 minutes
                // adds 1500 seconds to the end. Zero or negative minutes fall back to the plain
                // end time.
                if (Integer.parseInt(returnString) > 0) {
                    remainingMillis = DateUtils.millisUntil(
                            DateUtils.formatDateTime(addSecondsToDate(
                                    booking.getDataEnd(), booking.getDelay().intValue() + Integer.parseInt(returnString) * 60)));
                } else {
                    remainingMillis = DateUtils.millisUntil(
                            DateUtils.formatDateTime(booking.getDataEnd()));
                }
                timeLeftText.setText(formatDuration(remainingMillis));
            } else {
                String returnString = data.getStringExtra("param_minutes");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(bookingTimeLeftMillis));
                calendar.add(Calendar.MINUTE, Integer.parseInt(returnString));
                // The view is looked up again through getView(), so this needs the view to still
                // exist when the result is delivered.
                activeTimeText = getView().findViewById(R.id.txt_time_active);
                activeTimeText.setTextColor(this.getResources().getColor(android.R.color.black));
                activeTimeText.setText(formatDuration(elapsedMillis));
                if (elapsedMillis <= 0) {
                    activeTimeText.setTextColor(this.getResources().getColor(android.R.color.holo_red_dark));
                } else {
                    activeTimeText.setTextColor(this.getResources().getColor(android.R.color.black));
                }
            }
        }
    }

    @Override
    public void onBookingDetails(BookingDetails bookingDetails, String serverTime) {
        booking = bookingDetails;
        this.serverTime = serverTime;

        // The reply to fetchRentalState reaches the new ConfigReceiver, which updates the app
        // state and recomputes the remaining time from the new server time.
        notificationScheduler = RentalService.getInstance(this.getActivity());

        // A ConfigReceiver still registered from an earlier call is unregistered before a new one
        // replaces it.
        if (errorReceiver != null && errorReceiver.isRegistered()) {
            errorReceiver.unregister(this.getActivity());
        }
        this.errorReceiver = new ConfigReceiver(R.string.alert_error_title,
                R.string.splash_dialog_startup_error,
                null);
        PendingIntent pendingIntent = errorReceiver.getPendingIntent(getContext());
        notificationScheduler.fetchRentalState(pendingIntent);

        startDateText.setText(DateUtils.formatDateTime(booking.getDataStart()));
        endDateText.setText(DateUtils.formatDateTime(booking.getDataEnd()));

        // The plate is filled in here only when the booking carries a vehicle; otherwise it is
        // left for updateRentalView or the vehicle reply.
        if (booking.getVehicle() != null) {
            plateText.setText(booking.getVehicle().getPlate());
        }
    }

    /**
     * The ISO text is parsed with Joda, shifted by the given number of seconds through a Calendar,
     * and formatted with the device's default zone offset. For example, 10:00:00 with 90 seconds
     * gives 10:01:30, and a negative value moves the time earlier.
     */
    private String addSecondsToDate(String date, int delay) {
        org.joda.time.base.AbstractInstant dateTime = org.joda.time.format.ISODateTimeFormat.dateTimeParser().parseDateTime(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime.toDate());
        calendar.add(Calendar.SECOND, delay);
        dateTime = new org.joda.time.DateTime(calendar.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        return sdf.format(dateTime.toDate());
    }

    /**
     * Receives the reply to requestBluetoothToken; on error it only dismisses the loader, leaving
     * the token unchanged.
     */
    private class BluetoothTokenReceiver extends AuthorityResponseReceiver {

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            if (loader != null) {
                loader.dismiss();
            }
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Without a "data" extra, an empty token is kept and still saved, so the stored
            // entries hold that token's values.
            bluetoothToken = new BluetoothToken();
            if (intent.hasExtra("data")) {
                bluetoothToken = (BluetoothToken) intent.getExtras().getSerializable("data");
            }
            saveBluetoothToken();
            loader.dismiss();
        }
    }

    /**
     * Created in onBookingDetails after booking is set, which updateRemainingTime needs when it
     * reads booking.
     */
    private class ConfigReceiver extends SimpleDialogReceiver {
        public ConfigReceiver(int title, int message, View.OnClickListener listener) {
            super(title, message, listener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // The reply map goes into the shared app state first, so getServerTime returns the
            // time from this reply.
            Map<String, Object> data = (Map<String, Object>) intent.getSerializableExtra("data");
            RentalAppState.getInstance(context).updateState(data);
            serverTime = RentalAppState.getInstance(context).getServerTime();
            updateRemainingTime();
        }
    }

    private class VehicleReceiver extends AuthorityResponseReceiver {

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            if (loader != null) {
                loader.dismiss();
            }
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            if (loader != null) {
                loader.dismiss();
            }
            // The vehicle is marked as rented and stored in the app state before the screen is
            // filled in from it.
            vehicle = (Veicolo) intent.getSerializableExtra("data");
            vehicle.setNoleggiata(true);
            RentalAppState.getInstance(getActivity()).setVehicle(vehicle);

            fuelText.setText(vehicle.getCurrentVehicleStatus().getFuelLevel() + "%");

            Resources resources = getResources();

            // Any fuel supply other than "gasoline" is treated as electric. The battery icon uses
            // strict thresholds, so a level of 75 shows three bars, 76 shows four, and 25 or below
            // shows one.
            if (!vehicle.getVehicleModel().getFuelSupply().equalsIgnoreCase("gasoline")) {
                String statoElettrico = resources.getString(R.string.map_stato_elettrico);
                fuelLabel.setText(statoElettrico);
                int fullLevel = (int) vehicle.getCurrentVehicleStatus().getFuelLevel();
                if (fullLevel > 75) {
                    batteryImage.setImageResource(R.drawable.battery_green_4);
                } else if (fullLevel > 50) {
                    batteryImage.setImageResource(R.drawable.battery_green_3);
                } else if (fullLevel > 25) {
                    batteryImage.setImageResource(R.drawable.battery_green_2);
                } else {
                    batteryImage.setImageResource(R.drawable.battery_green_1);
                }

                ClientInformation clientInformation = RentalAppState.getInstance(context).getContextApp().getClientInformation();
                // Without client information the link target is an empty string, but the link text
                // is still shown.
                String bonusPlusLabel = clientInformation != null ? clientInformation.getPortalUrl() + "?" +
                        context.getString(R.string.url_prices_query_param) : "";
                bonusText.setVisibility(View.VISIBLE);
                String bonusPlusLink = resources.getString(R.string.tariffe);
                String terminaNolegginoTesto1 = resources.getString(R.string.termina_noleggio_testoPt1);
                String terminaNoleggioTesto2 = resources.getString(R.string.termina_noleggio_testoPt2);
                String noleggioHtml = terminaNolegginoTesto1 + " <a href=\"" + bonusPlusLabel + "\">" + bonusPlusLink + "</a> " + terminaNoleggioTesto2;
                bonusText.setText(Html.fromHtml(noleggioHtml));
            } else {
                batteryImage.setImageResource(R.drawable.stato_carburante_verde);
            }

            // The range is shown only when it is present and greater than zero; otherwise both the
            // value and its label are hidden.
            if (vehicle.getKmAutonomia() != null && vehicle.getKmAutonomia() > 0) {
                rangeText.setText(vehicle.getKmAutonomia() + "");
                rangeText.setVisibility(View.VISIBLE);
                rangeLabel.setVisibility(View.VISIBLE);
            } else {
                rangeText.setVisibility(View.GONE);
                rangeLabel.setVisibility(rootView.GONE);
            }

            carImage.setImageResource(R.drawable.layout_zoe);
            RentalAppState.getInstance(getActivity()).attachParkingLot(vehicle);
            // Bluetooth counts as available only when the app flag is non-null, the plate is
            // non-empty and the vehicle flag is true; the drop-off branches and loadBluetoothToken
            // read this result.
            bluetoothAvailable = (contextApp.isBluetoothEnabled() != null)
                    && (vehicle != null)
                    && (!TextUtils.isEmpty(vehicle.getPlate()))
                    && (vehicle.isBluetoothEnabled() != null)
                    && vehicle.isBluetoothEnabled();

            setupRouteLink();
        }
    }

    /**
     * Handles replies to both RentalTask and RentalDetailTask, so each of them ends in
     * updateRentalView.
     */
    private class RentalDetailReceiver extends AuthorityResponseReceiver {

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // The server message is passed through translate before it is shown, and the loader is
            // then dismissed.
            ActiveBookingFragment.this.showErrorDialog(translate(intent.getExtras().getString("message")));
            loader.dismiss();
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Unregisters itself first, so that a later loadRental or fetchRentalDetail can take a
            // new pending intent from it.
            unregister(context);
            Log.i("ActiveBookingF", "RentalReceiverActiveOnDone");
            RentalDetail rentalDetail = (RentalDetail) intent.getSerializableExtra("data");
            RentalAppState state = RentalAppState.getInstance(getActivity());
            String reference = rentalDetail.getPlate();
            if (rentalDetail.getServerTime() != null && rentalDetail.getServerTime().length() > 0) {
                serverTime = rentalDetail.getServerTime();
            }
            vehicleId = rentalDetail.getVehicleId();
            // The vehicle request is sent before the view update; its reply arrives
            // asynchronously, so updateRentalView can run before bluetoothAvailable is set.
            scheduleVehicleUpdate(vehicleId);
            state.setRentalState(RentalAppState.RentalState.PICKUP);
            state.setRentalReference(reference);
            loader.dismiss();
            updateRentalView(rentalDetail);
        }
    }

}
