package com.lorsalia.whitelabel.carsharing.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.MapOverlayController;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.RentalAppState.RentalState;
import com.lorsalia.whitelabel.carsharing.RentalAppState.ServiceType;
import com.lorsalia.whitelabel.carsharing.StateObservable;
import com.lorsalia.whitelabel.carsharing.UserLocationMarker;
import com.lorsalia.whitelabel.carsharing.activity.AccountActivity;
import com.lorsalia.whitelabel.carsharing.activity.BikeParkingClusterRenderer;
import com.lorsalia.whitelabel.carsharing.activity.FaqActivity;
import com.lorsalia.whitelabel.carsharing.activity.ParkingLotClusterRenderer;
import com.lorsalia.whitelabel.carsharing.activity.PickupConfermaTargaActivity;
import com.lorsalia.whitelabel.carsharing.activity.QuickTourActivity;
import com.lorsalia.whitelabel.carsharing.activity.RefreshCallback;
import com.lorsalia.whitelabel.carsharing.activity.RoadAssistanceActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.activity.VehicleClusterRenderer;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraAvvioRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffInfoActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.fragments.booking.ParkingLotBookingFragment;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.location.MapLocationFinder;
import com.lorsalia.whitelabel.carsharing.map.DefaultMapMode;
import com.lorsalia.whitelabel.carsharing.map.MultiVehicleMode;
import com.lorsalia.whitelabel.carsharing.map.MapMode;
import com.lorsalia.whitelabel.carsharing.map.MapModeTag;
import com.lorsalia.whitelabel.carsharing.map.SingleVehicleMode;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.model.BikeDepositDetails;
import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.Colonnina;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.model.NotificationItem;
import com.lorsalia.whitelabel.carsharing.model.NotificationParams;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Rental;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.model.b2b_model.B2B_MapHandler;
import com.lorsalia.whitelabel.carsharing.model.b2c_model.B2C_MapHandler;
import com.lorsalia.whitelabel.carsharing.model.bikeSharing_model.BikeSharingMapHandler;
import com.lorsalia.whitelabel.carsharing.model.bluetooth.BluetoothToken;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;
import com.lorsalia.whitelabel.carsharing.service.AuthService;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ChargingStationsService;
import com.lorsalia.whitelabel.carsharing.service.NotificationService;
import com.lorsalia.whitelabel.carsharing.service.ParkingTaskDispatcher;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.RentalTask;
import com.lorsalia.whitelabel.carsharing.task.bluetooth.GetBluetoothTokenTask;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The fragment also serves as the camera-change, location, refresh and permission-result callback.
 * Most user actions reach it through small listener classes that receive the fragment in their
 * constructor and call its package-private methods or the static forwarders below.
 */
public class BookingMapFragment extends android.support.v4.app.Fragment implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener,
        LocationCallback,
        RefreshCallback,
        AdapterView.OnItemSelectedListener,
        PermissionCompat.PermissionResultCallback {

    public boolean mapReady = false;
    /**
     * Becomes true after the first permitted location fix has moved the camera in onLocation.
     * Later fixes then leave the camera where the user put it, and the charging-station fetch tied
     * to that first fix runs only once.
     */
    public boolean cameraInitialized = false;
    private View rootView;
    /**
     * Taken from the "parkingLotId" argument in onCreateView and passed to the
     * ParkingLotClusterRenderer built in setupBookingClusters. It stays null when that argument is
     * absent.
     */
    private Long parkingLotId;
    private boolean mapLoaded = false;
    /**
     * Read from the FROM_PRENOTAZIONE_ACTIVE_BOOKING argument. When true, onResume uses
     * SingleVehicleMode, onLocation skips the charging-station fetch near the user, and the PICKUP
     * branch of RentalStatusReceiver focuses the map on the rented vehicle.
     */
    boolean fromActiveBooking = false;
    boolean fromNextBooking = false;
    /**
     * True while the booking or rental panel is open. updateMapState shows the direct-pickup
     * button in the free on-demand state only when this is false, so the button does not cover an
     * open panel.
     */
    private boolean panelOpen = false;
    /**
     * Set when either the active-booking or the next-booking argument is present, and handed to
     * the parking-lot cluster renderer.
     */
    private boolean openedFromBooking = false;
    private boolean bikeRented = false;
    /**
     * Computed in BookingResultReceiver. It is true only when both the client context and the
     * booked vehicle have Bluetooth enabled, and it decides whether a Bluetooth token is requested
     * for the new rental.
     */
    boolean bluetoothUnlock;
    /**
     * These five flags hold the display choices from the last updateMapState call. Each data
     * receiver replays them when it triggers a redraw, so an asynchronous refresh keeps what the
     * user chose to show.
     */
    private boolean updateVehicles;
    private boolean updateBookingVehicles;
    private boolean updateStations;
    private boolean updateChargingPoints;
    private boolean updateStationLots;
    MapOverlayController mapUpdater;
    BluetoothToken bluetoothToken;
    /**
     * Opened lazily by the three Bluetooth token methods, each with the same file key and mode 0,
     * so they all read and write one preferences file.
     */
    private SharedPreferences prefs;
    RentalTask rentalTask;
    AppView appView;

    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private String dateStart;
    /**
     * Remaining pre-pickup time in milliseconds. PrePickupParamsReceiver stores it only when no
     * countdown timer exists, immediately before calling startCountdown.
     */
    long countdownMillis;
    public ImageView vehicleImage;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Starts empty in onCreateView and is replaced as a whole by onChargingStationsLoaded.
     * showSettingsDialog reports its size.
     */
    ArrayList<Colonnina> chargingStations;
    private ArrayList<ChargePoint> chargePoints = new ArrayList<>();
    float mapPadding;
    float touchStartY;
    /**
     * The GoogleMap instance. initMapIfNeeded requests it through getMapAsync only while it is
     * still null.
     */
    com.google.android.gms.maps.GoogleMap map;

    /**
     * Process-wide state singleton obtained in onCreateView. The active service view, rental ids,
     * plate, vehicle and booking id all come from it.
     */
    RentalAppState appState;
    B2B_MapHandler b2bMapHandler;
    private B2C_MapHandler b2cMapHandler;
    private BikeSharingMapHandler bikeMapHandler;
    /**
     * viewSelection is the observable from RentalAppState.getCarsharingManager. viewObserver is
     * this fragment's observer on it. onCreateView removes any earlier observer before adding a
     * new one, and onDestroy removes it, so one fragment never registers two observers.
     */
    private Observer viewObserver;
    private StateObservable viewSelection;
    public boolean bikeServiceEnabled = false;

    private View focusedView;

    /**
     * The Timer that drives the pre-pickup countdown. Every path that leaves pre-pickup cancels it
     * and sets it to null, and PrePickupParamsReceiver starts a countdown only while it is null,
     * so at most one countdown runs at a time.
     */
    private Timer refreshTimer;
    private Button directPickupButton;
    private LinearLayout carPopupLayout;
    private LinearLayout bookingPanel;
    private ImageButton settingsButton;
    private TextView vehicleNameText;
    private TextView addressText;
    private TextView rangeText;
    private TextView fuelValueText;
    private ImageView fuelIcon;
    private TextView seatsText;
    private TextView plateText;
    private TextView timerValue;
    private TextView timerLabel;
    private ImageView popupCloseButton;
    private Button okBookingButton;
    private Button okTerminaButton;
    private Button cancelButton;
    private Button cancelWhiteButton;
    private ImageButton myLocationButton;
    private ImageButton refreshButton;
    private TextView routeLink;
    private SupportMapFragment mapFragment;
    private LinearLayout rentalPanel;
    private LinearLayout searchLayout;
    private RelativeLayout viewSelectorLayout;
    private ImageView viewSelectorBackground;
    private RadioButton onDemandCarRadio;
    private RadioButton bookingCarRadio;
    private RadioButton bookingBikeRadio;
    private ImageView onDemandCarIcon;
    private ImageView bookingCarIcon;
    private ImageView bookingBikeIcon;

    /**
     * Plain marker lists. The vehicle, parking-lot and bike lists are recreated on each redraw.
     * chargingMarkers holds the markers that must be removed one by one, because charging stations
     * are not clustered.
     */
    ArrayList<com.google.android.gms.maps.model.Marker> vehicleMarkers;
    ArrayList<com.google.android.gms.maps.model.Marker> parkingLotMarkers;
    /**
     * Single marker for a content-URI search result. It is removed before a new result is placed
     * and is included by fitCameraToBounds.
     */
    private com.google.android.gms.maps.model.Marker searchMarker;
    ArrayList<com.google.android.gms.maps.model.Marker> chargingMarkers;
    private ArrayList<com.google.android.gms.maps.model.Marker> bikeMarkers;

    /**
     * Local copy of the rental state used by prepareBookingMap and prepareAfterBooking. onStop
     * sets it to null, and prepareAfterBooking sets it to PICKUP.
     */
    private RentalState rentalState;

    private ParkingTaskDispatcher eventSender;
    private BroadcastReceiver billReceiver;
    RentalStatusReceiver rentalStatusReceiver;
    BookingResultReceiver bookingResultReceiver;
    private RentalParamsReceiver rentalParamsReceiver;
    NotificationService bookingSender;
    /**
     * Notifications from the last NotificationsReceiver response. notificationIndex points at the
     * one being shown, and notificationId holds its id, or 0 once the index passes the end of the
     * list.
     */
    private ArrayList<NotificationItem> notifications;
    ImageButton searchCancelButton;
    EditText searchText;
    LoadingDialog refreshHelper;
    private PendingIntent rentalIntent;
    private RentalService alarmScheduler;
    private ChargingStationsService geofenceManager;

    MapLocationFinder locationHelper;
    /**
     * Strategy that decides how the map zooms, what bounds it reports and how the menu is
     * configured. It is replaced in onStart, in onResume and by the prepare methods, depending on
     * whether a single booked vehicle or many vehicles are shown.
     */
    MapMode markerController;
    private MapModeTag pathController;
    private UserLocationMarker userLocationMarker;

    ParkingLotBookingFragment parkingLotFragment;
    BikeDepositDetailFragment bikeBookingFragment;
    private boolean paused;
    /**
     * Suppresses the one automatic zoom in VehicleDetailReceiver. Rental refresh paths set it to
     * true, and each vehicle-detail response resets it to false after reading it.
     */
    private boolean skipVehicleZoom;

    /**
     * The lot currently shown in the booking panel. hidePopup clears it, and
     * showParkingLotFragment passes it to parkingLotFragment.
     */
    ParkingLot currentParkingLot;
    int notificationIndex;
    long notificationId;

    /**
     * One ClusterManager per service. Each is created by its setup method only for the app views
     * present, so it can be null, and every clear helper checks for that.
     */
    com.google.maps.android.clustering.ClusterManager<ParkingLot> parkingLotClusterer;
    com.google.maps.android.clustering.ClusterManager<Veicolo> vehicleClusterer;
    com.google.maps.android.clustering.ClusterManager<BikeParkingLot> bikeParkingClusterer;

    private TextView fuelLabel;

    /**
     * Lowest zoom allowed, read from resources. onCameraChange animates the camera back up to it.
     */
    private int minZoom;
    /**
     * Target of the first camera move. It comes from the fragment arguments or from
     * handleBookingDetails, and onLocation prefers the vehicle, then the parking lot, then the
     * user position.
     */
    private Veicolo selectedVehicle;
    private ParkingLot selectedParkingLot;
    BikeParkingLot selectedBikeLot;

    // info fermo macchina
    final void openDropoffInfo() {
        // Sends the last known latitude, longitude and accuracy to the drop-off info screen.
        // locationHelper must already hold a fix, because getLastLocation is dereferenced three
        // times.
        Log.d("MYDEBUG", "initMapCarTerminaNoleggio");
        Intent parkingIntent = new Intent(getActivity(), DropoffInfoActivity.class);
        parkingIntent.putExtra("lat", locationHelper.getLastLocation().getLatitude());
        parkingIntent.putExtra("lon", locationHelper.getLastLocation().getLongitude());
        parkingIntent.putExtra("accuracy", locationHelper.getLastLocation().getAccuracy());
        startActivity(parkingIntent);
    }

    //passo 1 pickup
    final void openPickupFlow() {
        // When the view parameters disable QR scanning, pickup starts with plate confirmation;
        // otherwise it starts with the QR scanner. Both screens receive ONDEMAND_CAR as the pickup
        // type.
        if (appView.getViewParameters().isQrDisable()) {
            Intent parkingIntent = new Intent(getActivity(), PickupConfermaTargaActivity.class);
            parkingIntent.putExtra("PICKUP_TYPE", ServiceType.ONDEMAND_CAR);
            startActivity(parkingIntent);
        } else {
            Intent parkingIntent = new Intent(getActivity(), PickupQrCodeActivity.class);
            parkingIntent.putExtra("PICKUP_TYPE", ServiceType.ONDEMAND_CAR);
            startActivity(parkingIntent);
        }
    }

    final UserLocationMarker getUserLocationMarker() {
        // Created on first use and then reused by every MapMode built in this fragment, so
        // switching between single- and multi-vehicle modes keeps one user-location marker.
        if (userLocationMarker == null) {
            userLocationMarker = new UserLocationMarker();
        }
        return userLocationMarker;
    }

    /**
     * Binds the vehicle panel widgets and their click handlers. It depends on settingsButton
     * already being bound, because the location-off branch enables it, and onCreateView binds
     * settingsButton before calling this.
     */
    private void bindBookingViews() {
        vehicleNameText = (TextView) rootView.findViewById(R.id.nome_veicolo);
        addressText = (TextView) rootView.findViewById(R.id.indirizzo_veicolo);
        fuelLabel = (TextView) rootView.findViewById(R.id.stato_carburante_text_view);
        fuelValueText = (TextView) rootView.findViewById(R.id.stato_carburante_text_valore);
        fuelIcon = (ImageView) rootView.findViewById(R.id.stato_carburante_image_view);
        rangeText = (TextView) rootView.findViewById(R.id.autonomia_residua_text_valore);
        seatsText = (TextView) rootView.findViewById(R.id.numero_posti_text_valore);
        plateText = (TextView) rootView.findViewById(R.id.numero_targa_text_valore);
        okBookingButton = (Button) rootView.findViewById(R.id.btnOkPrenotazione);
        okBookingButton.setEnabled(true);
        timerLabel = (TextView) rootView.findViewById(R.id.tempo_rimanente_label);
        timerValue = (TextView) rootView.findViewById(R.id.tempo_rimanente_valore);
        // The remaining-time row stays invisible until setBookingButtons(true) shows it for a
        // booked vehicle.
        timerLabel.setVisibility(View.INVISIBLE);
        timerValue.setVisibility(View.INVISIBLE);
        vehicleImage = (ImageView) rootView.findViewById(R.id.vehicle_image_booking);

        // The book button starts the rental. The grey cancel button is used while the vehicle is
        // not booked, and the white one only after booking, matching the visibilities set in
        // setBookingButtons.
        okBookingButton.setOnClickListener(new StartRentalClick(this));
        cancelButton = (Button) rootView.findViewById(R.id.btnAnnulla);
        cancelButton.setEnabled(true);
        cancelButton.setOnClickListener(new ActionButtonClick(this));

        cancelWhiteButton = (Button) rootView.findViewById(R.id.btnAnnullaBianco);
        cancelWhiteButton.setOnClickListener(new CancelBookingClick(this));
        routeLink = (TextView) rootView.findViewById(R.id.percorso_auto_prenotazione);
        // OR-ing in the underline flag keeps the flags the view already had.
        routeLink.setPaintFlags(routeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        routeLink.setOnClickListener(new MapRouteClickListener(this));

        // With device location services off, the user is asked to open the location settings right
        // after the panel is bound.
        if (!isLocationEnabled(getActivity())) {
            settingsButton.setEnabled(true);
            showGpsDialog();
        }
    }

    /**
     * The end-rental panel has only this action button to bind.
     */
    private void bindTerminaButton() {
        okTerminaButton = (Button) rootView.findViewById(R.id.btnOkTermina);
        okTerminaButton.setOnClickListener(new StartRentalClickListener(this));
    }

    final void openPreDropoff() {
        // Opens the charging procedure in pre-drop-off mode for the vehicle now held in appState.
        Intent parkingIntent = new Intent(getActivity(), ProceduraAvvioRicaricaActivity.class);
        parkingIntent.putExtra("PRE_DROPOFF", true);
        parkingIntent.putExtra("VEICOLO_DROPOFF", appState.getVehicle());
        startActivity(parkingIntent);
    }

    private void setSettingsListener() {
        // Called from onCreateView both before and after the fragment arguments are read, so the
        // settings button always has this listener.
        settingsButton.setOnClickListener(new SettingsButtonClickListener(this));
    }

    final void zoomIn() {
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomIn());
    }

    final void zoomOut() {
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomOut());
    }

    final void startAlarmPolling() {
        // The refresh button stays disabled until RentalParamsReceiver re-enables it on either
        // success or error, which prevents overlapping polls. The loading dialog is shown for the
        // same period.
        refreshButton.setEnabled(false);
        alarmScheduler = RentalService.getInstance(getActivity());
        rentalParamsReceiver = new RentalParamsReceiver();
        PendingIntent intent = rentalParamsReceiver.getPendingIntent(getActivity());
        alarmScheduler.fetchRentalState(intent);
        refreshHelper.showLoading();
    }

    final void showVehicleLocation() {
        // Opens the rental panel, then zooms to the rented vehicle through the current map mode.
        showRentalPanel();
        markerController.zoomToLocation(map, vehicleLocation(appState.getVehicle()), 10000);
    }

    /**
     * Registers one reusable receiver for the INSOLVENT and PAST_DUE_BILL broadcasts. It needs an
     * attached activity. unregisterBillReceiver, called from onStop, undoes the registration.
     */
    private void registerBillReceiver() {
        if (billReceiver == null) {
            billReceiver = new PastDueBillReceiver(this);
        }

        final IntentFilter billIntentFilter = new IntentFilter();
        billIntentFilter.addAction("INSOLVENT");
        billIntentFilter.addAction("PAST_DUE_BILL");
        if (getActivity() != null) {
            getActivity().registerReceiver(billReceiver, billIntentFilter);
        }
    }

    private void removeSearchMarker() {
        // Does nothing when no search marker is shown, and always clears the reference.
        if (searchMarker != null) {
            searchMarker.remove();
        }
        searchMarker = null;
    }

    private void clearBikeClusters() {
        // clearItems only empties the cluster manager's model. The following cluster() call makes
        // the renderer drop the markers already drawn. Managers for views not set up are null and
        // skipped.
        if (bikeParkingClusterer != null) {
            bikeParkingClusterer.clearItems();
            bikeParkingClusterer.cluster();
        }
    }

    /**
     * Same clear-then-recluster pattern for booking-car parking lots.
     */
    private void clearParkingLotClusters() {
        if (parkingLotClusterer != null) {
            parkingLotClusterer.clearItems();
            parkingLotClusterer.cluster();
        }
    }

    /**
     * Same clear-then-recluster pattern for vehicles.
     */
    private void clearVehicleClusters() {
        if (vehicleClusterer != null) {
            vehicleClusterer.clearItems();
            vehicleClusterer.cluster();
        }
    }

    /**
     * Empties the vehicle clusters and starts a fresh marker list before vehicles are added again.
     */
    private void resetVehicleMarkers() {
        clearVehicleClusters();
        vehicleMarkers = new ArrayList<>();
    }

    // bluetooth tokens
    private void saveBluetoothTokens() {
        // Writes the token fields under the id of the first rental in appState, and records that
        // id under GET_RENTALS_GET_ID. For rental id 42 the open token goes to "OPEN_TOKEN_42".
        // With no rentals nothing is written. bluetoothToken must be non-null;
        // BluetoothTokenReceiver always assigns it before calling.
        if (prefs == null) {
            prefs = getContext().getSharedPreferences(getContext().getString(R.string.stato_applicazione_file_key), 0);
        }
        SharedPreferences.Editor preferenceEditor = prefs.edit();
        if (appState.getRentals() != null && appState.getRentals().size() > 0) {
            preferenceEditor.putString("GET_RENTALS_GET_ID", String.valueOf(((Rental) appState.getRentals().get(0)).getRentalId()));
            preferenceEditor.putString("OPEN_TOKEN_" + ((Rental) appState.getRentals().get(0)).getRentalId(), bluetoothToken.getOpen_string());
            preferenceEditor.putString("CLOSE_TOKEN_" + ((Rental) appState.getRentals().get(0)).getRentalId(), bluetoothToken.getClose_string());
            preferenceEditor.putString("IDBLE_TOKEN_" + ((Rental) appState.getRentals().get(0)).getRentalId(), bluetoothToken.getIdBLE());
            preferenceEditor.putString("S_UUID_TOKEN_" + ((Rental) appState.getRentals().get(0)).getRentalId(), bluetoothToken.getServiceUUID());
            preferenceEditor.putString("C_UUID_TOKEN_" + ((Rental) appState.getRentals().get(0)).getRentalId(), bluetoothToken.getCharacteristicUUID());
            preferenceEditor.apply();
        }
    }

    /*
     Map centering
     */
    private void fitCameraToBounds() {
        // Builds one bounds box from the current map mode's bounds and the search marker, if
        // present.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        LatLngBounds bounds = markerController.getBounds();
        if (bounds != null) {
            boundsBuilder.include(bounds.northeast);
            boundsBuilder.include(bounds.southwest);
        }
        if (searchMarker != null) {
            boundsBuilder.include(searchMarker.getPosition());
        }
        try {
            // LatLngBounds.Builder.build throws IllegalStateException when no point was included.
            // The catch below then centers on the user's last location, if any.
            LatLngBounds boundsShown = boundsBuilder.build();
            DebugLog.debug("CarSharing", boundsShown.northeast.toString() + " " + boundsShown.southwest.toString());

            // The 60sp padding is converted with the screen's scaled density; at a scaledDensity
            // of 3 it becomes 180 px around the bounds.
            if (MapBoundsUtils.isValidBounds(boundsShown) && getActivity() != null) {
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 60.0F,
                        getActivity().getResources().getDisplayMetrics());
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(boundsShown, padding));
            } else if (appState.isPrePickup() || appState.isPickup()) {
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(boundsBuilder.build().getCenter()));
            }
        } catch (Exception ex) {
            if (locationHelper.getLastLocation() != null) {
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(
                        new LatLng(locationHelper.getLastLocation().getLatitude(),
                                locationHelper.getLastLocation().getLongitude())));
            }
        }
    }

    /*
    Markers colonnine
     */
    private void addChargingStations() {
        // Each station adds its own marker, and addChargingMarker skips it when charging stations
        // are hidden in appState.
        for (Colonnina chargingStation : chargingStations) {
            addChargingMarker(chargingStation);
        }
    }

    private void setupOnDemandClusters() {
        // Setting the map's camera and marker listeners replaces any that another setup method
        // installed. With several app views, the last one handled in updateViewsForMapMode decides
        // which listeners the map keeps.
        vehicleClusterer = new com.google.maps.android.clustering.ClusterManager<>(getActivity(), map, new ColonninaInfoWindowAdapter(this, map));
        map.setOnCameraChangeListener(new CameraChangeListener(this));
        map.setOnMarkerClickListener(new MarkerClickListener(this));
        vehicleClusterer.setOnClusterClickListener(new MapFragmentDelegate(this));
        vehicleClusterer.setOnClusterItemClickListener(new VehicleMarkerClickListener(this));
        VehicleClusterRenderer renderer = new VehicleClusterRenderer(getActivity(), map, vehicleClusterer);
        vehicleClusterer.setRenderer(renderer);
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));
    }

    final void updateViewsForMapMode() {
        // Compass on; built-in zoom controls and map toolbar off, because the layout provides its
        // own zoom buttons.
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        // One cluster manager is set up for each service view configured in appState, matched by
        // name without regard to case.
        for (AppView v : appState.getAppViews()) {
            if (v.getName().equalsIgnoreCase(ServiceType.ONDEMAND_CAR.toString())) {
                setupOnDemandClusters();
            }
            if (v.getName().equalsIgnoreCase(ServiceType.BOOKING_CAR.toString())) {
                setupBookingClusters();
            }
            if (v.getName().equalsIgnoreCase(ServiceType.ONDEMAND_BIKE.toString())) {
                setupBikeClusters();
            }
        }

        // Zooms to the last known location only when both location permissions are granted and a
        // map mode already exists.
        if (PermissionCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (markerController != null) {
                markerController.zoomToLocation(map, locationHelper.getLastLocation(), 1000);
            }
        }
    }

    /*
    Map Configuration
     */
    private void initMapIfNeeded() {
        // getMapAsync is requested only while no map is held; MapReadyCallback receives the
        // result.
        if (map == null) {
            mapFragment.getMapAsync(new MapReadyCallback(this));
        }
    }

    final void confirmCancelBooking() {
        // Confirmation dialog for cancelling a booking. ConfirmDeleteBookingListener performs the
        // cancellation, and the negative button only dismisses.
        Resources r = getActivity().getResources();
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(r.getString(R.string.alert_confirm_cancel_booking));
        alertDialog.setMessage(r.getString(R.string.alert_confirm_txt_cancel_booking));

        alertDialog.setPositiveButton(R.string.button_confirm, new ConfirmDeleteBookingListener(this, alertDialog));
        alertDialog.setNegativeButton(R.string.button_annulla_booking, new DismissDialogClickListener(this, alertDialog));

        alertDialog.show();
    }

    final void confirmOpenVehicle() {
        int alertLabelYes;
        int alertLabelNo;
        int lockStatusMessage;

        // Online, the two buttons offer Bluetooth or standard opening. Offline, the user can only
        // confirm or go back, with a different closing message.
        if (RentalAppState.isNetworkAvailable(getActivity())) {
            alertLabelYes = R.string.button_bluetooth;
            alertLabelNo = R.string.button_standard;
            lockStatusMessage = R.string.question_mark;
        } else {
            alertLabelYes = R.string.button_confirm;
            alertLabelNo = R.string.button_back;
            lockStatusMessage = R.string.bt_conferma_apertura_msg_2;
        }
        // True only on the online branch, because only there is the negative label
        // button_standard. It tells the negative-button listener whether to continue with standard
        // opening or just dismiss.
        boolean standardOpening = alertLabelNo == R.string.button_standard;
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.bt_conferma_apertura));
        alertDialog.setMessage(getActivity().getString(R.string.bt_conferma_apertura_msg_1) + " "
                + appState.getVehicle().getPlate() + " " + getActivity().getString(lockStatusMessage));

        alertDialog.setPositiveButton(alertLabelYes, new ConfirmClickListener(this, alertDialog));
        alertDialog.setNegativeButton(alertLabelNo, new ConditionalDismissClickListener(this, alertDialog, standardOpening));

        alertDialog.show();
    }

    final void promptEnableBluetooth() {
        // Single-button prompt asking the user to turn Bluetooth on.
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.title_attiva_bt));
        alertDialog.setMessage(getActivity().getString(R.string.msg_attiva_bt));

        alertDialog.setPositiveButton(R.string.button_ok, new CloseClickListener2(this, alertDialog));
        alertDialog.show();
    }

    final void confirmCharge() {
        // Asks whether to put the car on charge, with icons on the yes and no buttons; the third
        // icon slot is unused (-1).
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());

        Resources r = getResources();
        String message = r.getString(R.string.vuoi_mettere_auto_in_carica);
        String title = r.getString(R.string.avvio_ricarica_title);
        alertDialog.setMessage(message);
        alertDialog.setTitle(title);
        alertDialog.setButtonIcons(R.drawable.ic_avvia_ric, R.drawable.annulla, -1);
        alertDialog.setIconsVisible(true);

        alertDialog.setPositiveButton(R.string.button_yes, new ConfirmChargeClickListener(this, alertDialog));
        alertDialog.setNegativeButton(R.string.button_no, new DeclineChargeClickListener(this, alertDialog));
        alertDialog.show();
    }

    /*
    Dialog
     */
    final void showSettingsDialog() {
        // Only the ONDEMAND_CAR view opens the settings dialog. It passes the car,
        // charging-station and free-floating lot counts, with 0 in the two other count slots. The
        // popup is hidden for every view. ServiceType.valueOf throws if the active view name is
        // not a ServiceType constant.
        int chargingStationsCount = chargingStations.size();
        new ArrayList<>();

        switch (ServiceType.valueOf(appState.getActiveAppView())) {
            case ONDEMAND_CAR: {
                int carsCount = b2cMapHandler.getVehiclesList().size();
                int freeFloatingParkingLotsCount = b2cMapHandler.getFreeFloatingParkingLots().size();
                DialogFragment fragment = new MultiSettingsDialogFragment(carsCount, 0, chargingStationsCount,
                        freeFloatingParkingLotsCount, 0, new SettingsApplyListener(this));

                if (getActivity() != null) {
                    fragment.show(getActivity().getFragmentManager(), "DIALOG_SETTINGS");
                }
                break;
            }
            default:
                break;
        }
        hidePopup();
    }

    /*
    Countdown
     */
    private void startCountdown() {
        // Any earlier timer is cancelled first, so restarting never leaves two countdowns running.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        Handler handler = new Handler(getActivity().getMainLooper());
        CountdownTimerTask countdownTask = new CountdownTimerTask(this);
        // The Timer calls the task every 1000 ms on its own thread, starting at once. The same
        // task is also posted to the main looper, so its first tick runs on the UI thread
        // immediately.
        refreshTimer.scheduleAtFixedRate(countdownTask, 0L, 1000L);
        handler.post(countdownTask);
    }

    private void removeChargingMarkers() {
        // Removes the charging markers from the map but keeps the list; onChargingStationsLoaded
        // replaces the list afterwards.
        if (chargingMarkers.size() != 0) {
            removeMarkers(chargingMarkers);
        }
    }

    private void unregisterBillReceiver() {
        // unregisterReceiver throws when the receiver is not registered. The exception is caught
        // and logged, so calling this twice or before registration only logs.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(billReceiver);
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    private void updateViewSelector() {
        // Rebuilds the service selector from appState's app views. Every radio and icon is hidden
        // first, then one pair is shown per configured view.
        if (appState.getAppViews().size() <= 1) {
            viewSelectorLayout.setVisibility(View.GONE);
        }
        onDemandCarRadio.setVisibility(View.GONE);
        bookingCarRadio.setVisibility(View.GONE);
        bookingBikeRadio.setVisibility(View.GONE);
        viewSelectorBackground.setVisibility(View.GONE);
        onDemandCarIcon.setVisibility(View.GONE);
        bookingCarIcon.setVisibility(View.GONE);
        bookingBikeIcon.setVisibility(View.GONE);

        int size = appState.getAppViews().size();
        if (size > 1) {
            // The background image and width depend on the number of views: two views use the
            // two-slot bar, any larger number uses the three-slot bar.
            viewSelectorBackground.setBackground((size == 2 ? getResources().getDrawable(R.drawable.top_bar_bg_2) : getResources().getDrawable(R.drawable.top_bar_bg_3)));
            ViewGroup.LayoutParams params = viewSelectorBackground.getLayoutParams();
            params.width = (int) (size == 2 ? getResources().getDimension(R.dimen.top_bar_2_width) : getResources().getDimension(R.dimen.top_bar_3_width));
            viewSelectorBackground.setVisibility(View.VISIBLE);
        }

        for (int k = 0; k < size; k++) {
            String appViewName = ((AppView) appState.getAppViews().get(k)).getName();
            // valueOf needs each app view name to be an exact ServiceType constant name; otherwise
            // it throws IllegalArgumentException.
            ServiceType type = ServiceType.valueOf(appViewName);
            boolean selected = appState.getActiveAppView().equalsIgnoreCase(appViewName);

            if (selected) {
                // The active view's type goes to viewSelection's publish. The observer registered
                // in onCreateView is attached to that observable.
                viewSelection.publish(type);
            }
            // Icons ending in "_point" mark a service with something in progress. For example, an
            // on-demand rental id of 5 with no booking id gives car_off_point, and a booking id
            // greater than 0 gives parking_off_point.
            Long bikeRentalId = appState.getRentalIdForService(ServiceType.ONDEMAND_BIKE.toString());
            switch (type) {
                case ONDEMAND_CAR: {
                    onDemandCarRadio.setVisibility(View.VISIBLE);
                    onDemandCarIcon.setVisibility(View.VISIBLE);
                    onDemandCarRadio.setChecked(selected);
                    Long carRentalId = appState.getRentalIdForService(ServiceType.ONDEMAND_CAR.toString());
                    // The on-demand car badge shows only for a car rental without a booking. A
                    // booking id greater than 0 falls through to the plain icon.
                    if (carRentalId != null && carRentalId > 0L
                            && (appState.getBookingId() == null || appState.getBookingId().longValue() == 0L)) {
                        onDemandCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.car_off_point));
                        break;
                    }
                    onDemandCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.car_off));
                    break;
                }
                case BOOKING_CAR:
                    bookingCarRadio.setVisibility(View.VISIBLE);
                    bookingCarIcon.setVisibility(View.VISIBLE);
                    if (appState.getBookingId() != null && appState.getBookingId() > 0L) {
                        bookingCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.parking_off_point));
                    } else {
                        bookingCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.parking_off));
                    }
                    bookingCarRadio.setChecked(selected);
                    break;
                case ONDEMAND_BIKE:
                    // Seeing a bike view enables bike parking-lot fetches in fetchBikeParkingLots.
                    bikeServiceEnabled = true;
                    bookingBikeRadio.setVisibility(View.VISIBLE);
                    bookingBikeIcon.setVisibility(View.VISIBLE);
                    // An active bike rental switches appState to offline mode and shows the bike
                    // badge.
                    if (bikeRentalId != null && bikeRentalId > 0L) {
                        if (!appState.isOffline()) {
                            appState.setOffline(true);
                        }
                        bookingBikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_off_point));
                    } else {
                        bookingBikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_off));
                    }
                    bookingBikeRadio.setChecked(selected);
                    break;
                default:
                    break;
            }
        }
        // The listeners are attached even to hidden radios; each click goes to
        // onViewSelectorClicked.
        onDemandCarRadio.setOnClickListener(new DelegateClick(this));
        bookingCarRadio.setOnClickListener(new DelegateClick(this));
        bookingBikeRadio.setOnClickListener(new DelegateClick(this));
    }

    private void showBikeBookingFragment() {
        // Acts only while the bike radio is checked. The committed transaction puts the current
        // bikeBookingFragment into the bike container and shows it, so the panel reflects the last
        // deposit loaded by showBikeDeposit.
        if (getActivity() != null && bookingBikeRadio.isChecked()) {
            android.support.v4.app.FragmentManager mgr = getActivity().getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction transaction = mgr.beginTransaction();
            transaction.attach(mgr.findFragmentById(R.id.booking_bike_fragment));
            transaction = mgr.beginTransaction();
            transaction.replace(R.id.booking_bike_fragment, bikeBookingFragment);
            transaction.show(bikeBookingFragment);
            transaction.commit();
        }
    }

    private void removeBluetoothTokens() {
        // Deletes the five token keys for the rental in appState's rental detail. Any exception,
        // for example when no rental detail is set, is caught and the keys stay.
        try {
            if (prefs == null) {
                prefs = getContext().getSharedPreferences(getContext().getString(R.string.stato_applicazione_file_key), 0);
            }
            SharedPreferences.Editor preferenceEditor = prefs.edit();

            preferenceEditor.remove("OPEN_TOKEN_" + appState.getRentalDetail().getRentalId());
            preferenceEditor.remove("CLOSE_TOKEN_" + appState.getRentalDetail().getRentalId());
            preferenceEditor.remove("IDBLE_TOKEN_" + appState.getRentalDetail().getRentalId());
            preferenceEditor.remove("S_UUID_TOKEN_" + appState.getRentalDetail().getRentalId());
            preferenceEditor.remove("C_UUID_TOKEN_" + appState.getRentalDetail().getRentalId());
            preferenceEditor.apply();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    final void hideLoading() {
        if (refreshHelper != null) {
            refreshHelper.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 5 is the one checkLocationPermissions uses.
        if (requestCode == 5) {
            Map<String, Integer> perms = new HashMap<>();
            int i = 0;
            // Both permissions default to granted, so a permission missing from this result does
            // not count as denied. For example, if only fine location was requested and refused,
            // coarse stays granted and fine decides.
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // The explanation dialog appears only if a permission was denied and the system
                // still allows a rationale for either one; a permanent denial shows nothing.
                if ((perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (PermissionCompat.shouldShowRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        || PermissionCompat.shouldShowRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION))) {
                    showMessageDialog("Sono necessari i permessi per utilizzare l'app", new DialogOkClickListener(this));
                }
            }
        }
    }

    public void setupBookingClusters() {
        // Installs the booking-car cluster manager with its own camera, marker, cluster and item
        // listeners. The renderer receives the booking's lot id, the selected vehicle and whether
        // the screen was opened from a booking, so the booked lot can be drawn differently.
        parkingLotClusterer = new com.google.maps.android.clustering.ClusterManager<>(getActivity(), map, new ClusterMarkerClickHandler(this, map));
        map.setOnCameraChangeListener(new CameraMoveListener(this));
        map.setOnMarkerClickListener(new MarkerClickDispatcher(this));
        parkingLotClusterer.setOnClusterClickListener(new ParkingLotZoomListener(this));
        parkingLotClusterer.setOnClusterItemClickListener(new ParkingLotSelectListener(this));

        ParkingLotClusterRenderer renderer = new ParkingLotClusterRenderer(getActivity(), map, parkingLotClusterer,
                parkingLotId, selectedVehicle, openedFromBooking);
        parkingLotClusterer.setRenderer(renderer);
    }

    public void showBookingPanel() {
        // Shows the booking panel inside the popup and hides the rental panel; the two are never
        // visible together.
        panelOpen = true;
        bookingPanel.setVisibility(View.VISIBLE);
        rentalPanel.setVisibility(View.GONE);
        carPopupLayout.setVisibility(View.VISIBLE);
        showSearchLayout();
    }

    public void showRentalPanel() {
        // Mirror of showBookingPanel for an active rental.
        panelOpen = true;
        bookingPanel.setVisibility(View.GONE);
        rentalPanel.setVisibility(View.VISIBLE);
        carPopupLayout.setVisibility(View.VISIBLE);
        showSearchLayout();
    }

    public void showGpsDialog() {
        // Offers to open the device location settings. The "no" button only dismisses.
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());

        Resources resources = getResources();
        String message = resources.getString(R.string.gps_message);

        alertDialog.setTitle(resources.getString(R.string.gps_title));
        alertDialog.setMessage(message);

        alertDialog.setNegativeButton(R.string.segnalazione_label_no, new DismissClickListener2(this, alertDialog));
        alertDialog.setPositiveButton(R.string.segnalazione_label_yes, new LocationSettingsClickListener2(this, alertDialog));
        alertDialog.show();
    }

    public void showSearchLayout() {
        // searchLayout is bound in onCreateView, so calls made before that do nothing.
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    // Static helpers used by the listener classes of this package
    static void onViewSelectorClicked(BookingMapFragment fragment, View view) {
        fragment.onViewSelectorClicked(view);
    }

    private void setTimerText(String text) {
        // Called through the static forwarder below.
        timerValue.setText(text);
    }

    private void fetchPrePickupParams(String startDate) {
        // dateStart must be stored before the request, because PrePickupParamsReceiver computes
        // the remaining time from it when the response arrives.
        alarmScheduler = RentalService.getInstance(getActivity());
        PendingIntent intent = new PrePickupParamsReceiver().getPendingIntent(getActivity());
        dateStart = startDate;
        alarmScheduler.fetchRentalState(intent);
    }

    private void showBookingError(String message) {
        // Messages containing "ERROR CODE" are wrapped in the localized booking-search error text
        // with the raw code in parentheses. Other non-empty messages are shown as they are, and a
        // null or empty message gives an empty dialog body.
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        Resources resources = getResources();
        if (message != null && message.length() > 0) {
            if (message.contains("ERROR CODE")) {
                message = resources.getString(R.string.errore_ricerca_prenotazione) + " (" + message + ")";
            }
        } else {
            message = "";
        }
        hideLoading();
        alertDialog.setTitle(resources.getString(R.string.alert_error_title));
        alertDialog.setMessage(message);
        alertDialog.setButtonIcons(R.drawable.check, -1, -1);
        alertDialog.setIconsVisible(true);
        alertDialog.setPositiveButton(R.string.button_close, new SheetDismissClick(this, alertDialog));
        alertDialog.show();
    }

    void setBookingButtons(boolean booked) {
        // A booked vehicle shows the route link, the white cancel button and the remaining-time
        // row. Otherwise the grey cancel button shows and the others are hidden. fetchActiveRental
        // and RentalStatusReceiver use the route link's visibility to tell that the popup shows a
        // booking.
        if (booked) {
            routeLink.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            cancelWhiteButton.setVisibility(View.VISIBLE);
            timerValue.setVisibility(View.VISIBLE);
            timerLabel.setVisibility(View.VISIBLE);
        } else {
            routeLink.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelWhiteButton.setVisibility(View.GONE);
            timerValue.setVisibility(View.INVISIBLE);
            timerLabel.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoCoverageDialog(boolean alternativeMessage) {
        // The flag chooses the second no-coverage message instead of the default.
        String defaultMessage = getActivity().getString(R.string.msg_nessuna_copertura);
        String message = alternativeMessage ? getActivity().getString(R.string.msg_nessuna_copertura_2) : defaultMessage;
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.title_nessuna_copertura));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.button_ok, new SheetDismissClick(this, alertDialog));
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        // The countdown timer is cancelled and the selection observer removed. Failures are only
        // logged, so teardown always finishes.
        super.onDestroy();
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            if (viewSelection != null) {
                viewSelection.deleteObserver(viewObserver);
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        // mapUpdater is told before the view hierarchy is destroyed.
        if (mapUpdater != null) {
            mapUpdater.notifyCallback();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The popup is closed so it is not left open when the user returns.
        paused = true;
        hidePopup();
        // Updates are stopped under the same permission condition used to start them in onResume().
        if (PermissionCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationHelper.stopMapUpdates();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Location tracking starts before refreshMap, and new receivers are created on every
        // resume. The map mode chosen here replaces the one onStart set, because onResume runs
        // after onStart.
        locationHelper.startLocating(this);
        paused = false;
        // IS_BIKE_RENTED, when present, must hold a Boolean; it is unboxed into bikeRented.
        if (getArguments() != null && getArguments().containsKey("IS_BIKE_RENTED")) {
            bikeRented = (Boolean) getArguments().get("IS_BIKE_RENTED");
        }
        refreshMap();
        // The child map fragment's onStart is called directly on every resume.
        mapFragment.onStart();
        rentalStatusReceiver = new RentalStatusReceiver();
        bookingResultReceiver = new BookingResultReceiver();
        if (fromActiveBooking) {
            markerController = new SingleVehicleMode(getActivity(), appState, getUserLocationMarker());
        } else {
            markerController = new MultiVehicleMode(getActivity(), getUserLocationMarker());
        }
        AnalyticsUtil.getInstance().trackScreenView("P");
        showSearchLayout();
        if (PermissionCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationHelper.startMapUpdates();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtil.getInstance().trackScreenView("P");
        // A pending refresh fetches notifications with the check flag set; an active personal
        // charge fetches them without it. Both flags are then reset, so each request leads to at
        // most one fetch.
        if (appState.isRefreshRequired()) {
            fetchNotifications(true);
        } else if (appState.isPersonalChargeActive()) {
            fetchNotifications(false);
        }
        // Starts from multi-vehicle mode; onResume may replace it with single-vehicle mode right
        // after.
        markerController = new MultiVehicleMode(getActivity(), getUserLocationMarker());
        appState.setRefreshRequired(false);
        appState.setPersonalChargeActive(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the cached rental state, so the next prepare calls start from null.
        rentalState = null;
        unregisterBillReceiver();
    }

    public boolean checkLocationPermissions() {
        // Below Android 6.0 permissions are granted at install time, so true is returned without
        // checking. On 6.0 and later any missing permission is requested with code 5, and false
        // means a request is pending; the answer arrives in onRequestPermissionsResult.
        int finePermission = PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<>();
            if (finePermission != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (coarsePermission != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!missingPermissions.isEmpty()) {
                PermissionCompat.requestPermissions(getActivity(),
                        missingPermissions.toArray(new String[missingPermissions.size()]), 5);
                return false;
            }
        }
        return true;
    }

    public void hidePopup() {
        // Closes both panels and the popup and forgets the selected lot, so a later
        // showParkingLotInfo starts fresh.
        bookingPanel.setVisibility(View.GONE);
        rentalPanel.setVisibility(View.GONE);
        carPopupLayout.setVisibility(View.GONE);
        panelOpen = false;
        currentParkingLot = null;
    }

    public void fetchNotifications(boolean checkFlag) {
        // The response arrives in NotificationsReceiver; checkFlag is passed through to the
        // notification service.
        PendingIntent intent = new NotificationsReceiver().getPendingIntent(getActivity());
        bookingSender = new NotificationService(getActivity());
        bookingSender.fetchNotifications(intent, checkFlag);
    }

    public void fetchBikeParkingLots() {
        // bikeServiceEnabled is set only when updateViewSelector finds a bike view, so without one
        // no bike lots are requested.
        if (bikeServiceEnabled) {
            PendingIntent intent = new BikeParkingLotsReceiver().getPendingIntent(getActivity());
            eventSender.fetchBikeParkingLots(intent);
        }
    }

    public void fetchChargingStationsNearVehicle() {
        // Stations are fetched only if the client has a charging-station domain. A null client
        // information object does not stop the fetch; only a client whose domain is null or empty
        // does.
        ClientInformation clientInformation = appState.getContextApp().getClientInformation();
        if (clientInformation != null && (clientInformation.getChargingStationsDomain() == null
                || clientInformation.getChargingStationsDomain().length() <= 0)) {
            return;
        }
        PendingIntent intent = new ColonnineReceiver().getPendingIntent(getActivity());
        // The search centers on the vehicle's last reported status position; without a vehicle
        // nothing is sent.
        if (appState.getVehicle() != null) {
            geofenceManager.fetchStations(appState.getVehicle().getCurrentVehicleStatus().getLatitude(),
                    appState.getVehicle().getCurrentVehicleStatus().getLongitude(), intent);
        }
    }

    public void fetchChargingStationsNearUser() {
        ClientInformation clientInformation = appState.getContextApp().getClientInformation();
        if (clientInformation != null && (clientInformation.getChargingStationsDomain() == null
                || clientInformation.getChargingStationsDomain().length() <= 0)) {
            return;
        }
        PendingIntent intent = new ColonnineReceiver().getPendingIntent(getActivity());
        // Stations near the user are fetched only when electric usage equals the resource string
        // for charging stations or for both.
        if (RentalAppState.getInstance(getActivity()).getElectricUsage() != null
                && (RentalAppState.getInstance(getActivity()).getElectricUsage()
                .equals(getResources().getString(R.string.colonnine))
                || RentalAppState.getInstance(getActivity()).getElectricUsage()
                .equals(getResources().getString(R.string.both)))) {
            geofenceManager.fetchStations(locationHelper.getLatLng().latitude,
                    locationHelper.getLatLng().longitude, intent);
        }
    }

    public void fetchParkingLots() {
        PendingIntent intent = new ParkingLotsReceiver().getPendingIntent(getActivity());
        eventSender.fetchParkingLots(intent);
    }

    public void fetchActiveRental() {
        // With a booking present, the whole map is refreshed first.
        if (appState.getBookingId() != null && appState.getBookingId() > 0L) {
            refreshMap();
        }
        try {
            Long rentalId;
            // In pre-pickup the pending rental's id is used, otherwise the active rental's id.
            if (appState != null && appState.getRentalState().equals(RentalState.PRE_PICKUP)) {
                rentalId = appState.getPrePickupRentalId();
            } else {
                rentalId = appState.getRentalId();
            }
            // A positive id reloads that rental through RentalTask, and RentalStatusReceiver
            // handles the answer. The receiver is unregistered first so it is never registered
            // twice. Any exception, including unboxing a null id, is caught and logged.
            if (rentalId > 0L) {
                if (rentalStatusReceiver.isRegistered()) {
                    rentalStatusReceiver.unregister(getActivity());
                }
                skipVehicleZoom = true;
                rentalIntent = rentalStatusReceiver.getPendingIntent(getActivity());
                rentalTask = new RentalTask(rentalIntent, getActivity(), rentalId.longValue());
                rentalTask.execute(new PendingIntent[]{rentalIntent});
            } else {
                // With no rental, the countdown stops, available vehicles are refetched and
                // overlays cleared. A popup still showing a booking, recognised by its visible
                // route link, is closed.
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                skipVehicleZoom = false;
                fetchVehicles("AVAILABLE");
                if (mapUpdater != null) {
                    mapUpdater.clear();
                }
                if (carPopupLayout.getVisibility() == View.VISIBLE && routeLink.getVisibility() == View.VISIBLE) {
                    hidePopup();
                }
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    public void prepareBookingMap() {
        RentalState state = rentalState;
        // Outside pre-pickup a generic map mode is set. The multi-vehicle mode is used only when
        // no vehicle was preselected, so a preselected vehicle keeps its existing mode.
        if (state == null || !state.equals(RentalState.PRE_PICKUP)) {
            if (selectedVehicle == null) {
                markerController = new MultiVehicleMode(getActivity(), getUserLocationMarker());
            }
            pathController = new DefaultMapMode();
        }
    }

    public void prepareAfterBooking() {
        RentalState state = rentalState;
        // A known state other than PICKUP switches to multi-vehicle mode. A null state or PICKUP
        // uses single-vehicle mode. Setting rentalState to PICKUP afterwards makes every later
        // call choose single-vehicle mode.
        if (state != null && !state.equals(RentalState.PICKUP)) {
            markerController = new MultiVehicleMode(getActivity(), getUserLocationMarker());
            DebugLog.error("*******", "else");
            pathController = new DefaultMapMode();
        } else {
            markerController = new SingleVehicleMode(getActivity(), appState, getUserLocationMarker());
            pathController = new DefaultMapMode();
        }
        rentalState = RentalState.PICKUP;
    }

    public void refreshMap() {
        // Step one clears the cached lots of the active service, so stale lots are not drawn while
        // the new ones load.
        initMapIfNeeded();
        switch (ServiceType.valueOf(appState.getActiveAppView())) {
            case ONDEMAND_CAR:
                b2cMapHandler.resetParkingLots();
                break;
            case ONDEMAND_BIKE:
                bikeMapHandler.resetParkingLots();
                // falls through to reset the station-based lots as well
            case BOOKING_CAR:
                b2bMapHandler.resetParkingLots();
                break;
            default:
                break;
        }
        // Both lot fetches run for every view; their receivers redraw through updateMapState.
        fetchParkingLots();
        fetchBikeParkingLots();
        // Route overlays are cleared only when location permissions are granted.
        if (PermissionCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mapUpdater != null) {
                mapUpdater.clear();
            }
        }
        if (refreshHelper != null) {
            refreshHelper.showLoading();
        }
        // Step two loads the active service's data. For ONDEMAND_CAR with a car rental id of, say,
        // 9, the rental is reloaded through RentalTask and the direct-pickup button hidden;
        // without one, available vehicles are fetched.
        switch (ServiceType.valueOf(appState.getActiveAppView())) {
            case ONDEMAND_CAR: {
                Long carRentalId = appState.getRentalIdForService(ServiceType.ONDEMAND_CAR.toString());
                if (carRentalId != null && carRentalId > 0L) {
                    directPickupButton.setVisibility(View.GONE);
                    if (rentalStatusReceiver == null) {
                        rentalStatusReceiver = new RentalStatusReceiver();
                    }
                    if (rentalStatusReceiver.isRegistered()) {
                        rentalStatusReceiver.unregister(getActivity());
                    }
                    rentalIntent = rentalStatusReceiver.getPendingIntent(getActivity());
                    rentalTask = new RentalTask(rentalIntent, getActivity(), carRentalId.longValue());
                    rentalTask.execute(new PendingIntent[]{rentalIntent});
                    break;
                }
                fetchVehicles("AVAILABLE");
                break;
            }
            case BOOKING_CAR: {
                // Booking-car lots are requested again through RentalService only when the handler
                // holds none.
                if (b2bMapHandler != null && b2bMapHandler.getStationBasedParkingLots().size() == 0) {
                    PendingIntent intent = new ParkingLotsReceiver().getPendingIntent(getActivity());
                    alarmScheduler = RentalService.getInstance(getActivity());
                    alarmScheduler.fetchParkingLots(intent);
                    refreshHelper.showLoading();
                }
                fetchVehicles("AVAILABLE");
                break;
            }
            case ONDEMAND_BIKE: {
                // Bike lots are requested again only when none are cached.
                if (bikeMapHandler != null && bikeMapHandler.getBasedParkingLots().isEmpty()) {
                    fetchBikeParkingLots();
                }
                fetchVehicles("AVAILABLE");
                fetchParkingLots();
                break;
            }
            default:
                break;
        }
    }

    public void setupBikeClusters() {
        // Installs the bike cluster manager. The renderer receives the selected lot and whether
        // appState is offline, which updateViewSelector sets during an active bike rental.
        bikeParkingClusterer = new com.google.maps.android.clustering.ClusterManager<>(getActivity(), map, new SelectedMarkerClickListener(this, map));
        map.setOnCameraChangeListener(new CameraChangeDispatcher(this));
        map.setOnMarkerClickListener(new MarkerClickDispatcher2(this));
        bikeParkingClusterer.setOnClusterClickListener(new ClusterItemZoomListener(this));
        bikeParkingClusterer.setOnClusterItemClickListener(new BikeParkingLotSelectListener(this));
        map.setInfoWindowAdapter(new BikeMarkerInfoAdapter(this));
        BikeParkingClusterRenderer renderer = new BikeParkingClusterRenderer(getActivity(), map, bikeParkingClusterer,
                selectedBikeLot, appState.isOffline());
        bikeParkingClusterer.setRenderer(renderer);
    }

    static void showPermissionSettingsDialog(BookingMapFragment fragment, Activity activity) {
        fragment.showPermissionSettingsDialog(activity);
    }

    static void showNoCoverageDialog(BookingMapFragment fragment, boolean alternativeMessage) {
        fragment.showNoCoverageDialog(alternativeMessage);
    }

    private void splitParkingLotsForClusters(ArrayList<ParkingLot> parkingLots) {
        ArrayList<ParkingLot> freeFloatingLots = new ArrayList<>();
        ArrayList<ParkingLot> stationBasedLots = new ArrayList<>();
        for (ParkingLot depo : parkingLots) {
            // Splits lots by service type, ignoring case. On-demand lots become free-floating.
            // Booking-car and bike lots both go to the station-based list, and lots of any other
            // type are dropped.
            if (depo.getServiceType().equalsIgnoreCase(ServiceType.ONDEMAND_CAR.toString())) {
                freeFloatingLots.add(depo);
                continue;
            }
            if (depo.getServiceType().equalsIgnoreCase(ServiceType.BOOKING_CAR.toString())) {
                stationBasedLots.add(depo);
                continue;
            }
            if (depo.getServiceType().equalsIgnoreCase(ServiceType.ONDEMAND_BIKE.toString())) {
                stationBasedLots.add(depo);
            }
        }
        b2cMapHandler.setFreeFloatingParkingLots(freeFloatingLots);
        b2bMapHandler.setStationBasedParkingLots(stationBasedLots);
    }

    @Override
    public void onLocationPermissionGranted() {
        // Once both permissions are confirmed, the popup is closed.
        if (PermissionCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hidePopup();
        }
    }

    static void sendBikeLotSelected(BookingMapFragment fragment, BikeParkingLot depositLot) {
        fragment.sendBikeLotSelected(depositLot);
    }

    private void onViewSelectorClicked(View view) {
        // Only a click that leaves the radio checked acts. Each service publishes its type and
        // shows a short toast. The settings button is enabled only for on-demand cars, the only
        // view for which showSettingsDialog opens a dialog.
        boolean checked = ((RadioButton) view).isChecked();
        int id = view.getId();
        if (id != R.id.bookingBikeRadio) {
            if (id != R.id.bookingCarRadio) {
                if (id == R.id.onDemandCarRadio && checked) {
                    viewSelection.publish(ServiceType.ONDEMAND_CAR);
                    settingsButton.setEnabled(true);
                    Toast.makeText(getContext(), getContext().getString(R.string.free_service), Toast.LENGTH_SHORT).show();
                }
            } else if (checked) {
                viewSelection.publish(ServiceType.BOOKING_CAR);
                settingsButton.setEnabled(false);
                Toast.makeText(getContext(), getContext().getString(R.string.book_service), Toast.LENGTH_SHORT).show();
            }
        } else if (checked) {
            viewSelection.publish(ServiceType.ONDEMAND_BIKE);
            settingsButton.setEnabled(false);
            Toast.makeText(getContext(), getContext().getString(R.string.bike_service), Toast.LENGTH_SHORT).show();
        }
    }

    public void fetchVehicles(String vehicleState) {
        // The vehicle state string is passed through as given; this code always passes
        // "AVAILABLE". VehiclesReceiver handles the answer.
        PendingIntent intent = new VehiclesReceiver().getPendingIntent(getActivity());
        eventSender.fetchVehicles(intent, vehicleState);
    }

    static void updateMapState(BookingMapFragment fragment, boolean showVehicles, boolean showBookingVehicles,
                               boolean showChargingStations, boolean showPolygons, boolean showStationLots,
                               boolean keepPopup) {
        fragment.updateMapState(showVehicles, showBookingVehicles, showChargingStations, showPolygons,
                showStationLots, keepPopup);
    }

    static boolean loadBluetoothToken(BookingMapFragment fragment, Long rentalId) {
        return fragment.loadBluetoothToken(rentalId);
    }

    private void showNotification(int index) {
        // An index past the end clears notificationId instead, which ends the notification
        // sequence.
        if (index < notifications.size()) {
            NotificationItem item = notifications.get(index);
            String dueDate = "";
            String invoiceNumber = "";
            String amount = "";
            // Invoice fields are matched by name without regard to case. A field that is missing
            // stays an empty string.
            for (NotificationParams params : item.getParams()) {
                if (params.getName().equalsIgnoreCase("INVOICE_NUMBER")) {
                    invoiceNumber = params.getValue();
                    continue;
                }
                if (params.getName().equalsIgnoreCase("INVOICE_AMOUNT")) {
                    amount = params.getValue();
                    continue;
                }
                if (params.getName().equalsIgnoreCase("INVOICE_DUE_DATE")) {
                    dueDate = params.getValue();
                }
            }
            notificationId = item.getIdNotification();
            // PAST_DUE_BILL builds a detailed invoice message. Every other type gets the
            // insolvency text.
            boolean pastDue = item.getType().equalsIgnoreCase("PAST_DUE_BILL");
            CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
            Resources resources = getActivity().getResources();
            String message;
            if (pastDue) {
                alertDialog.setTitle(resources.getString(R.string.alert_past_due_title_notification));
                String formattedDate;
                try {
                    // A parsed due date is shown as day/month/year without zero padding.
                    org.joda.time.base.AbstractDateTime dueDateTime = org.joda.time.format.ISODateTimeFormat.dateTimeParser().parseDateTime(dueDate);
                    formattedDate = dueDateTime.getDayOfMonth() + "/" + dueDateTime.getMonthOfYear() + "/" + dueDateTime.getYear();
                } catch (IllegalArgumentException e) {
                    // A missing or unreadable due date is shown exactly as received, like the amount.
                    formattedDate = dueDate;
                }
                String formattedAmount;
                try {
                    // The amount is shown with two decimals in the default locale, so "12.5"
                    // becomes "12.50". A value that cannot be parsed is shown as received.
                    formattedAmount = String.format("%.2f", Double.parseDouble(amount));
                } catch (RuntimeException e) {
                    formattedAmount = amount;
                }
                message = resources.getString(R.string.alert_text_notification_one) + " "
                        + invoiceNumber
                        + resources.getString(R.string.alert_text_notification_two)
                        + " " + formattedAmount
                        + resources.getString(R.string.alert_text_notification_three)
                        + " " + formattedDate
                        + resources.getString(R.string.alert_text_notification_past_due);
            } else {
                alertDialog.setTitle(resources.getString(R.string.alert_insolvent_title_notification));
                message = resources.getString(R.string.alert_text_notification_insolvent_message);
            }
            alertDialog.setMessage(message);
            alertDialog.setButtonIcons(R.drawable.check, -1, -1);
            alertDialog.setIconsVisible(true);
            // NotificationReadClickListener handles the OK button for the notification whose id is
            // now in notificationId.
            alertDialog.setPositiveButton(R.string.button_ok, new NotificationReadClickListener(this, alertDialog));
            alertDialog.show();
        } else {
            notificationId = 0L;
        }
    }

    static void showNotification(BookingMapFragment fragment, int index) {
        fragment.showNotification(index);
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, the secure setting location_mode is read, and 0 means location is off; a
        // missing setting is treated as off. Older releases count location as enabled when the
        // allowed-providers list is not empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
            } catch (Settings.SettingNotFoundException e) {
                DebugLog.error("***", e.getMessage());
                locationMode = 0;
            }
            return locationMode != 0;
        }
        return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed"));
    }

    static void setTimerText(BookingMapFragment fragment, String text) {
        fragment.setTimerText(text);
    }

    static void showVehicleInfo(BookingMapFragment fragment, Veicolo vehicle) {
        fragment.showVehicleInfo(vehicle);
    }

    static void showParkingLotInfo(BookingMapFragment fragment, ParkingLot lot) {
        fragment.showParkingLotInfo(lot);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The current map mode decides which menu items are shown.
        if (markerController != null) {
            markerController.configureMenu(menu);
        }
    }

    public void fetchVehicleDetail(String vehicleId) {
        PendingIntent intent = new VehicleDetailReceiver().getPendingIntent(getActivity());
        eventSender.fetchVehicleDetail(intent, vehicleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, so the fragment consumes any menu item, including unknown
        // ones.
        switch (item.getItemId()) {
            case R.id.action_account:
                startActivity(new Intent(getActivity(), AccountActivity.class));
                AnalyticsUtil.getInstance().trackEvent("M", "A1");
                return true;
            case R.id.action_faq:
                startActivity(new Intent(getActivity(), FaqActivity.class));
                AnalyticsUtil.getInstance().trackEvent("M", "F1");
                return true;
            case R.id.action_logout: {
                AuthService.getInstance(getActivity()).logout();
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                // Logout clears the task, so the splash screen starts in a new task and Back does
                // not return to the map.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AnalyticsUtil.getInstance().trackEvent("M", "L1");
                return true;
            }
            case R.id.action_sos:
                startActivity(new Intent(getActivity(), RoadAssistanceActivity.class));
                return true;
            case R.id.action_tour:
                startActivity(new Intent(getActivity(), QuickTourActivity.class));
                AnalyticsUtil.getInstance().trackEvent("M", "T1");
                return true;
            default:
                return true;
        }
    }

    private void showVehicleInfo(Veicolo vehicle) {
        // If the soft keyboard is open, the search text is cleared and the keyboard closed. That
        // relies on focusedView, which is set by the focus listener or by searchLocation.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            searchText.setText("");
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        RentalAppState.getInstance(getActivity()).attachParkingLot(vehicle);
        Resources r = getActivity().getResources();
        showBookingPanel();
        vehicleNameText.setText(vehicle.getVehicleModel().getName());
        // Gasoline cars hide the range row; every other fuel supply shows it.
        if (getActivity() != null && vehicle.getVehicleModel().getFuelSupply().equalsIgnoreCase("gasoline")) {
            (getActivity().findViewById(R.id.autonomia_container)).setVisibility(View.GONE);
        } else {
            (getActivity().findViewById(R.id.autonomia_container)).setVisibility(View.VISIBLE);
        }

        // The image address is the client's booking URL plus a query selecting the vehicle model
        // image for this vehicle id. A built-in base is used when the client has none, and without
        // a context app the query alone remains.
        String vehicleId = "" + vehicle.getVehicleId();
        ContextApp contextApp = RentalAppState.getInstance(getActivity()).getContextApp();
        String imageUrl;
        if (contextApp != null) {
            ClientInformation client = contextApp.getClientInformation();
            if (client != null && client.getBookingUrl() != null && !client.getBookingUrl().equals("")) {
                imageUrl = client.getBookingUrl() + "?";
            } else {
                RentalAppState.getInstance(getActivity());
                imageUrl = "https://stage.carsharing.example/CarSharing/b2c/ioguido.php?";
            }
        } else {
            imageUrl = "";
        }
        String vehicleImageUrl = imageUrl + "t=sv/images:vehicle_model&type=model&id=" + vehicleId;
        // The thread policy is relaxed so StrictMode does not reject the blocking download that
        // follows on the calling thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // The stream is closed by try-with-resources. An IOException leaves the previous image in
        // place.
        try (InputStream in = (InputStream) new URL(vehicleImageUrl).getContent()) {
            vehicleImage.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
        }

        Geocoder geocoder = new Geocoder(appState.getContext());
        StringBuilder addressBuilder = new StringBuilder();
        // The parking lot address is the fallback. A reverse-geocoded street replaces it when
        // present, and the street number is appended only when both street and number are
        // non-empty.
        addressBuilder.append(vehicle.getParkingLot().getAddress());
        try {
            List<Address> addressList = geocoder.getFromLocation(vehicle.getCurrentVehicleStatus().getLatitude(),
                    vehicle.getCurrentVehicleStatus().getLongitude(), 1);

            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                if (address != null) {
                    if (address.getThoroughfare() != null && address.getThoroughfare().length() > 0) {
                        addressBuilder.setLength(0);
                        addressBuilder.append(address.getThoroughfare());
                    }
                    if (address.getThoroughfare() != null && address.getSubThoroughfare() != null &&
                            address.getThoroughfare().length() > 0 && address.getSubThoroughfare().length() > 0) {
                        addressBuilder.append(" ");
                        addressBuilder.append(address.getSubThoroughfare());
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        addressText.setText(addressBuilder.toString());

        // The level is shown as a percentage, and the same value picks the icon below.
        fuelValueText.setText(vehicle.getCurrentVehicleStatus().getFuelLevel() + "%");
        int valoreCarburante;

        if (vehicle.getVehicleModel().getFuelSupply().equalsIgnoreCase("GASOLINE")) {
            fuelLabel.setText(r.getString(R.string.map_stato_carburante));

            valoreCarburante = (int) vehicle.getCurrentVehicleStatus().getFuelLevel();

            if (valoreCarburante > 75) {
                fuelIcon.setImageResource(R.drawable.stato_carburante);
            } else if (valoreCarburante > 50) {
                fuelIcon.setImageResource(R.drawable.stato_carburante);
            } else if (valoreCarburante > 25) {
                fuelIcon.setImageResource(R.drawable.stato_carburante);
            } else {
                fuelIcon.setImageResource(R.drawable.stato_carburante);
            }
        } else { // EV
            fuelLabel.setText(r.getString(R.string.map_stato_elettrico));
            valoreCarburante = (int) vehicle.getCurrentVehicleStatus().getFuelLevel();

            // Battery icon bands: above 75 gives level 4, 51 to 75 gives 3, 26 to 50 gives 2, and
            // 25 or less gives 1. For example, 60 percent shows battery_gray_3.
            if (valoreCarburante > 75) {
                fuelIcon.setImageResource(R.drawable.battery_gray_4);
            } else if (valoreCarburante > 50) {
                fuelIcon.setImageResource(R.drawable.battery_gray_3);
            } else if (valoreCarburante > 25) {
                fuelIcon.setImageResource(R.drawable.battery_gray_2);
            } else {
                fuelIcon.setImageResource(R.drawable.battery_gray_1);
            }
        }

        // Range is shown in kilometres, followed by seats and plate.
        rangeText.setText(vehicle.getCurrentVehicleStatus().getRangeKm() + " Km");
        seatsText.setText("" + vehicle.getNumeroPosti());
        plateText.setText(vehicle.getPlate());
        appState.setUserId(vehicle.getPlate());

        // The vehicle's booked flag decides which buttons and the timer row appear.
        setBookingButtons(vehicle.isPrenotata());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is detached from its old parent first, because a
        // view cannot have two parents.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            // An inflation failure is only logged; rootView then keeps its previous value.
            rootView = inflater.inflate(R.layout.fragment_gmap, container, false);
        } catch (InflateException e) {
            DebugLog.debug("InflateError", "Inflate error in GMapFragment");
        }
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("parkingLotId")) {
            // Without the key the map shows no booking's lot: parkingLotId stays null.
            parkingLotId = arguments.getLong("parkingLotId");
        }

        // The service singletons and map handlers are fetched once per view creation and shared
        // with the rest of the app.
        minZoom = getResources().getInteger(R.integer.mapMinZoom);
        bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        appState = RentalAppState.getInstance(getActivity());
        b2bMapHandler = B2B_MapHandler.getInstance(getActivity());
        b2cMapHandler = B2C_MapHandler.getInstance(getActivity());
        bikeMapHandler = BikeSharingMapHandler.getInstance(getActivity());
        eventSender = ParkingTaskDispatcher.getInstance(getActivity());
        geofenceManager = ChargingStationsService.getInstance(getActivity());
        vehicleImage = (ImageView) rootView.findViewById(R.id.vehicle_image_booking);

        vehicleMarkers = new ArrayList<>();
        parkingLotMarkers = new ArrayList<>();
        chargingMarkers = new ArrayList<>();
        bikeMarkers = new ArrayList<>();
        locationHelper = new MapLocationFinder(getActivity());
        locationHelper.setListener(this);
        refreshHelper = new LoadingDialog(getActivity());

        // An existing map fragment is looked up by id. Otherwise a new one is added as a child
        // under the tag MAPS_CORPORATE.
        if (getFragmentManager() != null) {
            mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapfragment);
        }
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();

            android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.map_ll, mapFragment, "MAPS_CORPORATE");
            ft.commit();
        }
        chargingStations = new ArrayList<>();
        // Both vehicle lists start empty, so no vehicles from an earlier screen are drawn.
        b2cMapHandler.resetVehiclesList();
        b2bMapHandler.resetVehiclesList();

        carPopupLayout = (LinearLayout) rootView.findViewById(R.id.car_pop_fragment);
        carPopupLayout.setOnTouchListener(new SwipeTouchListener(this));
        bookingPanel = (LinearLayout) rootView.findViewById(R.id.map_car_prenotazione);
        rentalPanel = (LinearLayout) rootView.findViewById(R.id.map_car_terminanoleggio);
        popupCloseButton = (ImageView) rootView.findViewById(R.id.dragger_close_car_pop);
        ((ImageView) rootView.findViewById(R.id.termina_noleggio_info))
                .setOnClickListener(new DropoffInfoClickListener(this));
        popupCloseButton.setOnClickListener(new PopupCloseClickListener(this));
        viewSelectorLayout = (RelativeLayout) rootView.findViewById(R.id.viewSelectorContainer);
        onDemandCarRadio = (RadioButton) rootView.findViewById(R.id.onDemandCarRadio);
        bookingCarRadio = (RadioButton) rootView.findViewById(R.id.bookingCarRadio);
        bookingBikeRadio = (RadioButton) rootView.findViewById(R.id.bookingBikeRadio);
        viewSelectorBackground = (ImageView) rootView.findViewById(R.id.viewBackgroundSelector);
        onDemandCarIcon = (ImageView) rootView.findViewById(R.id.onDemandCarImg);
        bookingCarIcon = (ImageView) rootView.findViewById(R.id.bookingCarImg);
        bookingBikeIcon = (ImageView) rootView.findViewById(R.id.bookingBikeImg);

        // view selector
        if (viewSelection != null) {
            viewSelection.deleteObserver(viewObserver);
        }
        viewSelection = RentalAppState.getCarsharingManager(appState.getContext());
        // The observer is removed again in onDestroy.
        viewObserver = new MapRefreshObserver(this);
        viewSelection.addObserver(viewObserver);
        updateViewSelector();

        searchLayout = (LinearLayout) rootView.findViewById(R.id.search_layout_map);
        settingsButton = (ImageButton) rootView.findViewById(R.id.map_button_settings);
        searchText = (EditText) rootView.findViewById(R.id.search_text);
        refreshButton = (ImageButton) rootView.findViewById(R.id.map_button_refresh);
        refreshButton.setOnClickListener(new RefreshButtonClickListener(this));
        // Refresh starts disabled; the data receivers enable it after their first response or
        // error.
        refreshButton.setEnabled(false);

        searchText.setOnClickListener(new SearchTextClickListener(this));
        searchText.setOnEditorActionListener(new EditorActionListener(this));
        searchText.addTextChangedListener(new ClearButtonVisibilityWatcher(this));

        // Remembers the focused view and closes the keyboard when the search box loses focus.
        SearchFocusListener focusListener = new SearchFocusListener();
        searchText.setOnFocusChangeListener(focusListener);
        myLocationButton = (ImageButton) rootView.findViewById(R.id.map_button_mylocation);
        myLocationButton.setEnabled(true);
        myLocationButton.setOnClickListener(new LocationPermissionClick(this));
        ((ImageButton) rootView.findViewById(R.id.search_edit))
                .setOnClickListener(new MapViewClickListener(this));

        searchCancelButton = (ImageButton) rootView.findViewById(R.id.search_cancel);
        searchCancelButton.setVisibility(View.INVISIBLE);
        searchCancelButton.setOnClickListener(new SearchClearClickListener(this));
        setSettingsListener();
        ((ImageButton) rootView.findViewById(R.id.map_button_zoom_in))
                .setOnClickListener(new MapZoomInClickListener(this));
        ((ImageButton) rootView.findViewById(R.id.map_button_zoom_out))
                .setOnClickListener(new MapZoomOutClickListener(this));

        // The booking views are bound after settingsButton, which bindBookingViews may enable.
        bindBookingViews();
        bindTerminaButton();
        directPickupButton = (Button) rootView.findViewById(R.id.direct_pickup_map_button);
        directPickupButton.setEnabled(true);
        directPickupButton.setOnClickListener(new PickupClickListener(this));

        // from book
        if (getArguments() != null) {
            // Opening from the active booking marks the screen as opened from a booking, and the
            // vehicle argument becomes the vehicle preselected for the camera.
            if (getArguments().containsKey("FROM_PRENOTAZIONE_ACTIVE_BOOKING")) {
                openedFromBooking = true;
                fromActiveBooking = getArguments().getBoolean("FROM_PRENOTAZIONE_ACTIVE_BOOKING");
                if (getArguments().containsKey("VEICOLO_FROM_ACTIVE_BOOKING")) {
                    selectedVehicle = (Veicolo) getArguments().get("VEICOLO_FROM_ACTIVE_BOOKING");
                }
            }
            // The vehicle argument is stored in appState even without the active-booking flag.
            if (getArguments().containsKey("VEICOLO_FROM_ACTIVE_BOOKING")) {
                appState.setVehicle((Veicolo) getArguments().getSerializable("VEICOLO_FROM_ACTIVE_BOOKING"));
            }

            // Opening from the next booking preselects its deposit and vehicle from the "deposit"
            // and "vehicle" arguments.
            if (getArguments().containsKey("FROM_NEXT_ACTIVE_BOOKING")) {
                openedFromBooking = true;
                fromNextBooking = getArguments().getBoolean("FROM_NEXT_ACTIVE_BOOKING");
                if (getArguments().containsKey("deposit")) {
                    selectedParkingLot = (ParkingLot) getArguments().get("deposit");
                }
                if (getArguments().containsKey("vehicle")) {
                    selectedVehicle = (Veicolo) getArguments().get("vehicle");
                }
            }
            setSettingsListener();
        }
        registerBillReceiver();

        if (parkingLotFragment == null) {
            parkingLotFragment = ParkingLotBookingFragment.newInstance();
        }
        // The parking-lot panel gets currentParkingLot through its arguments. At view creation
        // this is usually null, and showParkingLotFragment supplies the lot later.
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARKINGLOT_FROM_MAP", currentParkingLot);
        parkingLotFragment.setArguments(bundle);

        // The panel is placed in its container and hidden right away; showParkingLotFragment
        // reveals it when a lot is chosen.
        if (getActivity() != null) {
            android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.booking_car_parkinglot_fragment, parkingLotFragment);
            ft.commit();
            hideFragment(parkingLotFragment);
        }

        if (bikeBookingFragment == null) {
            bikeBookingFragment = new BikeDepositDetailFragment();
        }

        appState.fetchErrorCodesDictionary();

        return rootView;
    }

    private void showPermissionSettingsDialog(Activity activity) {
        // Offers to open the app's settings page so denied permissions can be granted.
        // AppSettingsClick receives the activity passed in.
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        Resources resources = getResources();
        String message = resources.getString(R.string.gps_message_permission);
        alertDialog.setTitle(resources.getString(R.string.gps_title_permission));
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(R.string.segnalazione_label_no, new CancelClickListener(this, alertDialog));
        alertDialog.setPositiveButton(R.string.segnalazione_label_yes, new AppSettingsClick(this, alertDialog, activity));
        alertDialog.show();
    }

    private void showParkingLots(ArrayList<ParkingLot> parkingLots) {
        // Clears old clusters, stores the lots as station-based, adds each one, then clusters once
        // more so the drawing is up to date when the lot list is empty.
        clearParkingLotClusters();
        parkingLotMarkers = new ArrayList<>();
        b2bMapHandler.setStationBasedParkingLots(parkingLots);
        for (ParkingLot parkingLot : parkingLots) {
            addParkingLotMarker(parkingLot);
        }
        if (parkingLotClusterer != null) {
            parkingLotClusterer.cluster();
        }
    }

    public void searchLocation(View view) {
        try {
            if (getActivity() != null) {
                // The focused view is stored before the keyboard is hidden; showVehicleInfo and
                // showParkingLotInfo later use it as the keyboard's window token.
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        focusedView = currentFocus;
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
        String query;
        if (searchText.getText().length() > 0) {
            query = "" + searchText.getText();
        } else {
            query = "";
        }
        if (query.length() > 0) {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                // Up to five geocoder matches are requested and only the first is used.
                List<Address> results = geocoder.getFromLocationName(query, 5);
                if (results.size() > 0) {
                    Double latitude = results.get(0).getLatitude();
                    Double longitude = results.get(0).getLongitude();
                    DebugLog.debug("lat-long", latitude + "......." + longitude);
                    LatLng position = new LatLng(latitude, longitude);
                    // The camera jumps to zoom 15 on the match, then animates to 17 over 1000 ms.
                    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(position, 15.0F));
                    map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(17.0F), 1000, null);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.search_no_result) + " " + query, Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (IOException e) {
                DebugLog.error("***", e.getMessage());
                Toast.makeText(getActivity(), getResources().getString(R.string.search_no_result) + " " + query, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public void onChargingStationsLoaded(Intent intent) {
        // Old station markers are removed before the list and marker list are replaced, so none
        // remain on the map.
        removeMarkers(chargingMarkers);
        chargingStations = (ArrayList<Colonnina>) intent.getSerializableExtra("data");
        chargingMarkers = new ArrayList<>();
        addChargingStations();
    }

    @Override
    public void onError(String error) {
        DebugLog.error("***", error);
    }

    public void logLocation(final Location location) {
        DebugLog.error("UPDATED 2", "Location = " + location);
    }

    private void addVehicleMarker(Veicolo vehicle) {
        Location myLocation = vehicleLocation(vehicle);
        // The seat count is copied from the vehicle model, so the info panel can show it.
        vehicle.setNumeroPosti((int) vehicle.getVehicleModel().getNumberOfSeats());
        int drawableRap;

        // Adding a booked vehicle also zooms the camera onto it.
        if (vehicle.isPrenotata()) {
            drawableRap = R.drawable.prenotata;
            if (markerController != null) {
                markerController.zoomToLocation(map, myLocation, 10000);
            }
        } else if (vehicle.isNoleggiata()) {
            drawableRap = R.drawable.noleggio_attivo;
        } else if (vehicle.getVehicleState().equalsIgnoreCase("LOW_CHARGE")) {
            drawableRap = R.drawable.v_low_charge;
        } else {
            drawableRap = R.drawable.disponibile;
        }

        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
        markerOptions.position(new LatLng(vehicle.getLatLng().latitude, vehicle.getLatLng().longitude));
        markerOptions.title(vehicle.getPlate());
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(drawableRap));
        // The vehicle is clustered only when appState allows cars on the map, and only if the
        // on-demand cluster manager exists.
        if (appState.isShowCarOneInMap()) {
            if (vehicleClusterer != null) {
                vehicleClusterer.addItem(vehicle);
                vehicleClusterer.cluster();
            }
        }
    }

    private void showParkingLotInfo(ParkingLot lot) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same keyboard handling as showVehicleInfo.
        if (imm.isAcceptingText()) {
            searchText.setText("");
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        // A lot has nothing booked yet, so the pre-booking buttons are used and the lot becomes
        // the current selection.
        setBookingButtons(false);
        currentParkingLot = lot;
        vehicleNameText.setText(lot.getName());
        addressText.setText(lot.getAddress());
        showParkingLotFragment(parkingLotFragment);
    }

    private void addParkingLotMarker(ParkingLot lot) {
        // The booking-car cluster manager receives the lot only when appState allows lots on the
        // map.
        if (appState.getBookingId() != null && appState.getBookingId() > 0L) {
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(new LatLng(lot.getLatitude(), lot.getLongitude()));
            markerOptions.title(lot.getName());
            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_screen_marker_map_prenotazione_auto));
        } else {
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(new LatLng(lot.getLatitude(), lot.getLongitude()));
            markerOptions.title(lot.getName());
            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_screen_marker_map));
        }
        if (appState.isShowBookingCarParkingLotsInMap()) {
            if (parkingLotClusterer != null) {
                parkingLotClusterer.addItem(lot);
                parkingLotClusterer.cluster();
            }
        }
    }

    private void showParkingLotFragment(android.support.v4.app.Fragment fragment) {
        if (getActivity() != null) {
            // The panel is recreated if missing, loads its booking data, and receives the current
            // lot with the map_prenota label before it is shown.
            if (parkingLotFragment == null) {
                parkingLotFragment = ParkingLotBookingFragment.newInstance();
            }
            parkingLotFragment.loadBookingData();
            parkingLotFragment.selectParkingLot(R.string.map_prenota, currentParkingLot);
            android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.show(fragment);
            ft.commit();
        }
    }

    private void setBikeParkingLots(ArrayList<BikeParkingLot> parkingLots) {
        // A null or empty list keeps the cached bike lots instead of erasing them.
        if (parkingLots != null && !parkingLots.isEmpty()) {
            bikeMapHandler.setBasedParkingLots(parkingLots);
        }
    }

    private void hideFragment(android.support.v4.app.Fragment fragment) {
        // Hiding keeps the panel attached with its state, so showing it again is cheap.
        if (getActivity() != null) {
            android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.hide(fragment);
            ft.commit();
        }
    }

    private void showBikeParkingLots(ArrayList<BikeParkingLot> parkingLots) {
        // Same rebuild pattern as showParkingLots, for bike lots.
        clearBikeClusters();
        bikeMarkers = new ArrayList<>();
        bikeMapHandler.setBasedParkingLots(parkingLots);
        for (BikeParkingLot parkingLot : parkingLots) {
            addBikeParkingMarker(parkingLot);
        }
        if (bikeParkingClusterer != null) {
            bikeParkingClusterer.cluster();
        }
    }

    //event bike deposit lot
    private void sendBikeLotSelected(BikeParkingLot depositLot) {
        AuthorityResponseReceiver receiver = new BikeDepositReceiver();
        // A null lot is ignored. Otherwise the lot's details are requested, and
        // BikeDepositReceiver shows them.
        if (depositLot != null) {
            PendingIntent pendingIntent = receiver.getPendingIntent(getActivity());
            eventSender.loadBikeParkingLotDetail(pendingIntent, depositLot);
        }
    }

    private boolean loadBluetoothToken(Long rentalId) {
        if (prefs == null) {
            prefs = getContext().getSharedPreferences(getContext().getString(R.string.stato_applicazione_file_key), 0);
        }
        try {
            // A key that is missing yields null for that field. A token is still created and true
            // returned, so true does not mean tokens were stored. False comes only from a
            // NullPointerException, for example when the fragment has no context.
            String openToken = prefs.getString("OPEN_TOKEN_" + rentalId, null);
            String closeToken = prefs.getString("CLOSE_TOKEN_" + rentalId, null);
            String idBle = prefs.getString("IDBLE_TOKEN_" + rentalId, null);
            String serviceUuid = prefs.getString("S_UUID_TOKEN_" + rentalId, null);
            String characteristicUuid = prefs.getString("C_UUID_TOKEN_" + rentalId, null);
            bluetoothToken = new BluetoothToken(openToken, closeToken, idBle, serviceUuid, characteristicUuid);
            return true;
        } catch (NullPointerException ex) {
            ex.getMessage();
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the map menu; onPrepareOptionsMenu lets the map mode adjust it.
        inflater.inflate(R.menu.activity_map_menu, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // A camera target of exactly 0,0 is ignored. Below minZoom the camera is animated back to
        // minZoom on the same target; for example, with minZoom 10 a zoom of 8 returns to 10. Only
        // zoom levels at or above it reach the vehicle clusterer.
        if (map.getCameraPosition().target.latitude != 0.0 || map.getCameraPosition().target.longitude != 0.0) {
            if (position.zoom < minZoom) {
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, minZoom));
            } else {
                if (vehicleClusterer != null) {
                    vehicleClusterer.onCameraChange(position);
                }
            }
        }
    }

    @Override
    public void onLocation(final Location location) {
        if (PermissionCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                // The location update is posted to the UI thread. A detached fragment makes
                // getActivity null, and that failure is caught and logged.
                getActivity().runOnUiThread(new LocationRunnable(this, location));
            } catch (Exception e) {
                DebugLog.error("***", e.getMessage());
            }
            if (!cameraInitialized) {
                // The first permitted fix zooms to the preselected vehicle if it has a non-empty
                // plate, otherwise to the preselected lot, otherwise to the user's last location.
                if (selectedVehicle != null && selectedVehicle.getPlate() != null && selectedVehicle.getPlate().length() > 0) {
                    markerController.zoomToLocation(map, vehicleLocation(selectedVehicle), 10000);
                } else if (selectedParkingLot != null) {
                    markerController.zoomToLocation(map, parkingLotLocation(selectedParkingLot), 10000);
                } else {
                    markerController.zoomToLocation(map, locationHelper.getLastLocation(), 10000);
                }
                cameraInitialized = true;
                // Stations around the user are loaded once, on the first fix, and only when the
                // screen did not open on an active booking.
                if (!fromActiveBooking) {
                    fetchChargingStationsNearUser();
                }
            }
        }
    }

    private void removeMarkers(ArrayList<com.google.android.gms.maps.model.Marker> markers) {
        // Markers are removed from the map, but the list still holds them; callers replace or
        // reuse it.
        for (com.google.android.gms.maps.model.Marker marker : markers) {
            marker.remove();
        }
    }

    public Location parkingLotLocation(final ParkingLot lot) {
        // A lot has a fixed position, so its accuracy is set to 1 metre.
        Location depositLocation = new Location("");
        depositLocation.setLatitude(lot.getLatitude());
        depositLocation.setLongitude(lot.getLongitude());
        depositLocation.setAccuracy(1.0F);
        return depositLocation;
    }

    public Location vehicleLocation(Veicolo vehicle) {
        // Uses the vehicle's reported accuracy, so the map mode can size its zoom to the
        // uncertainty.
        Location myLocation = new Location("");
        myLocation.setLatitude(vehicle.getLatLng().latitude);
        myLocation.setLongitude(vehicle.getLatLng().longitude);
        myLocation.setAccuracy((float) vehicle.getCurrentVehicleStatus().getAccuracy());
        return myLocation;
    }

    public boolean handleBookingDetails(final BookingDetails bookingDetails) {
        // The booking's vehicle and deposit become the camera targets before the state branches
        // run.
        selectedVehicle = bookingDetails.getVehicle();
        selectedParkingLot = bookingDetails.getDeposit();
        // Returns true only when the rental is over and getActivity() was finished.
        if (appState.isPickup()) {
            DebugLog.error("*******", "incorso " + selectedVehicle + " " + selectedParkingLot);
            prepareAfterBooking();
        } else if (appState.isPrePickup() && bookingDetails.getVehicle() != null) {
            prepareBookingMap();
            settingsButton.setVisibility(View.VISIBLE);
            DebugLog.error("*******", "refresBooking " + selectedVehicle + " " + selectedParkingLot);
            addParkingLotMarker(bookingDetails.getDeposit());
        } else if (appState.isLibero() && getActivity() != null) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    public void handleContentUri(Uri uri) {
        if (getActivity() != null) {
            // Only a provider in the same process is queried, through getLocalContentProvider. The
            // first row of a non-empty cursor replaces any earlier search marker.
            ContentProviderClient cpc = getActivity().getContentResolver()
                    .acquireContentProviderClient(uri);
            if (cpc != null) {
                ContentProvider p = cpc.getLocalContentProvider();
                if (p != null) {
                    Cursor cursor = p.query(uri, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        removeSearchMarker();
                        showSearchResult(cursor);
                    }
                }
            }
        }
    }

    private void showSearchResult(Cursor cursor) {
        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
        // The cursor must have the LAT, LNG and TEXT columns. The marker uses hue 240, the
        // library's blue, so it stands out from the vehicle icons, and the camera is fitted to
        // include it.
        markerOptions.position(new LatLng(cursor.getDouble(cursor.getColumnIndex("LAT")),
                cursor.getDouble(cursor.getColumnIndex("LNG"))));
        markerOptions.title(cursor.getString(cursor.getColumnIndex("TEXT")));
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(240.0F));
        searchMarker = map.addMarker(markerOptions);
        fitCameraToBounds();
    }

    private void showMessageDialog(String message, final DialogInterface.OnClickListener cl) {
        // Both buttons use the same listener, so it must tell them apart by the button argument.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton("OK", cl)
                .setNegativeButton("Cancel", cl);
        alert.create().show();
    }

    private void updateMapState(boolean showVehicles, boolean showBookingVehicles, boolean showChargingStations,
                                boolean showPolygons, boolean showStationLots, boolean keepPopup) {
        // The flags are saved first, so later receiver-driven redraws repeat this choice.
        updateVehicles = showVehicles;
        updateBookingVehicles = showBookingVehicles;
        updateStations = showChargingStations;
        updateChargingPoints = showPolygons;
        updateStationLots = showStationLots;
        if (mapUpdater != null) {
            mapUpdater.clear();
        }

        // The on-demand and bike rental ids decide the badge icons in every branch below.
        Long carsharingId = appState.getRentalIdForService(ServiceType.ONDEMAND_CAR.toString());
        Long bikeRentalId = appState.getRentalIdForService(ServiceType.ONDEMAND_BIKE.toString());

        switch (ServiceType.valueOf(appState.getActiveAppView())) {
            case ONDEMAND_CAR: {
                Long bookingRentalId = appState.getRentalIdForService(ServiceType.BOOKING_CAR.toString());
                // Inside the on-demand view there are three cases. With a booking-car rental in
                // pickup, the direct button starts that rental. In pickup without one, it is
                // hidden. In the free state it shows only when no panel is open.
                if (bookingRentalId != null && bookingRentalId > 0L && appState.isPickup()) {
                    if (directPickupButton != null) {
                        directPickupButton.setVisibility(View.VISIBLE);
                        directPickupButton.setOnClickListener(new StartRentalClickListener(this));
                    }
                } else if (appState.isPickup()) {
                    showSearchLayout();
                    if (directPickupButton != null) {
                        directPickupButton.setVisibility(View.GONE);
                    }
                } else if (!panelOpen) {
                    showSearchLayout();
                    if (directPickupButton != null) {
                        directPickupButton.setVisibility(View.VISIBLE);
                    }
                }
                // Other services' clusters and all lot polygons are cleared; the on-demand
                // polygons are redrawn below only if requested.
                clearBikeClusters();
                clearParkingLotClusters();
                b2cMapHandler.removeParkingLotsPolygons();
                b2bMapHandler.removeParkingLotsPolygons();
                bikeMapHandler.removeParkingLotsPolygons();
                // keepPopup is true on receiver-driven redraws, so an open lot panel survives
                // background refreshes.
                if (!keepPopup) {
                    if (parkingLotFragment != null && parkingLotFragment.isVisible()) {
                        hideFragment(parkingLotFragment);
                    }
                }
                resetVehicleMarkers();
                // A car on rent is drawn even when available vehicles are hidden.
                if (carsharingId != null && carsharingId > 0L && appState.getVehicle() != null) {
                    addVehicleMarker(appState.getVehicle());
                }
                if (updateVehicles) {
                    applyVehicles(b2cMapHandler.getVehiclesList(), ServiceType.ONDEMAND_CAR);
                }
                removeMarkers(chargingMarkers);
                if (updateStations) {
                    addChargingStations();
                }
                if (updateChargingPoints) {
                    b2cMapHandler.updateParkingLotsPolygons(map);
                }
                // The active view's icon uses the "on" variant and the others the "off" variant.
                // Each gets a "_point" badge when its service has a rental or booking.
                if (carsharingId != null && carsharingId > 0L) {
                    onDemandCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.car_on_point));
                } else {
                    onDemandCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.car_on));
                }
                if (appState.getBookingId() != null && appState.getBookingId() > 0L) {
                    bookingCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.parking_off_point));
                } else {
                    bookingCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.parking_off));
                }
                if (appState.isOffline()) {
                    bookingBikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_off_point));
                } else {
                    bookingBikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_off));
                }
                // An open bike panel is removed from its container when the car view is shown.
                if (bikeBookingFragment != null && bikeBookingFragment.getView() != null && bikeBookingFragment.getView().getVisibility() == View.VISIBLE) {
                    android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(getFragmentManager().findFragmentById(R.id.booking_bike_fragment));
                    transaction.commit();
                }
                break;
            }
            case BOOKING_CAR: {
                // The booking view first clears every vehicle, station and bike layer, then closes
                // the popup unless it is kept.
                showSearchLayout();
                clearVehicleClusters();
                resetVehicleMarkers();
                removeMarkers(chargingMarkers);
                clearBikeClusters();
                b2cMapHandler.removeParkingLotsPolygons();
                if (!keepPopup) {
                    if (carPopupLayout != null && carPopupLayout.getVisibility() == View.VISIBLE) {
                        hidePopup();
                    }
                }
                if (directPickupButton != null) {
                    directPickupButton.setVisibility(View.GONE);
                }
                if (updateBookingVehicles) {
                    applyVehicles(b2bMapHandler.getVehiclesList(), ServiceType.BOOKING_CAR);
                }
                clearParkingLotClusters();
                clearBikeClusters();
                b2bMapHandler.removeParkingLotsPolygons();
                bikeMapHandler.removeParkingLotsPolygons();
                // With a booking and a known plate the station lots are always drawn; otherwise
                // only when station lots were requested.
                if (appState.getBookingId() != null && appState.getBookingId() > 0L
                        && appState.getPlate() != null && appState.getPlate().length() > 0) {
                    showParkingLots(b2bMapHandler.getStationBasedParkingLots());
                    b2bMapHandler.removeParkingLotsPolygons();
                } else if (updateStationLots) {
                    showParkingLots(b2bMapHandler.getStationBasedParkingLots());
                    b2bMapHandler.removeParkingLotsPolygons();
                }
                if (carsharingId != null && carsharingId > 0L) {
                    onDemandCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.car_off_point));
                } else {
                    onDemandCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.car_off));
                }
                if (appState.getBookingId() != null && appState.getBookingId() > 0L) {
                    bookingCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.parking_on_point));
                } else {
                    bookingCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.parking_on));
                }
                if (appState.isOffline()) {
                    bookingBikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_off_point));
                } else {
                    bookingBikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_off));
                }
                if (bikeBookingFragment != null && bikeBookingFragment.getView() != null && bikeBookingFragment.getView().getVisibility() == View.VISIBLE) {
                    android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(getFragmentManager().findFragmentById(R.id.booking_bike_fragment));
                    transaction.commit();
                }
                break;
            }
            case ONDEMAND_BIKE: {
                // Bike view: icons are set first. The bike badge depends on the bike rental id
                // here, while the other views use the offline flag.
                if (carsharingId != null && carsharingId > 0L) {
                    onDemandCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.car_off_point));
                } else {
                    onDemandCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.car_off));
                }
                if (appState.getBookingId() != null && appState.getBookingId() > 0L) {
                    bookingCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.parking_off_point));
                } else {
                    bookingCarIcon.setImageDrawable(getResources().getDrawable(R.drawable.parking_off));
                }
                if (bikeRentalId != null && bikeRentalId > 0L) {
                    bookingBikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_off_point));
                } else {
                    bookingBikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_off));
                }
                if (directPickupButton != null) {
                    directPickupButton.setVisibility(View.GONE);
                }
                clearParkingLotClusters();
                clearVehicleClusters();
                b2bMapHandler.removeParkingLotsPolygons();
                b2cMapHandler.removeParkingLotsPolygons();
                // Bike lots are redrawn from the handler's cache on every update, with no flag
                // needed.
                showBikeParkingLots(bikeMapHandler.getBasedParkingLots());
                // A visible car parking-lot panel is hidden, not removed, so it can be shown again
                // later.
                if (parkingLotFragment != null && parkingLotFragment.getView() != null && parkingLotFragment.getView().getVisibility() == View.VISIBLE) {
                    android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.hide(getFragmentManager().findFragmentById(R.id.booking_car_parkinglot_fragment));
                    transaction.commit();
                }
                if (!keepPopup) {
                    if (carPopupLayout != null && carPopupLayout.getVisibility() == View.VISIBLE) {
                        hidePopup();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void addChargingMarker(Colonnina charge) {
        int chargeIcon;
        // Green needs at least one free socket, and additionally either more than one free or at
        // most two sockets in total. For example, 1 free of 4 is red, 1 free of 2 is green, and 0
        // free is red. parseInt throws on any non-numeric count.
        if (Integer.parseInt(charge.getPreseLibere()) > 1 ||
                Integer.parseInt(charge.getPreseTotali()) <= 2) {
            if (Integer.parseInt(charge.getPreseLibere()) >= 1) {
                chargeIcon = R.drawable.colonnina_green;
            } else {
                chargeIcon = R.drawable.colonnina_red;
            }
        } else {
            chargeIcon = R.drawable.colonnina_red;
        }
        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
        markerOptions.position(new LatLng(charge.getLat(), charge.getLon()));
        markerOptions.title(charge.getId());
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(chargeIcon));
        // Markers are added and tracked only when appState shows charging stations; otherwise
        // nothing is stored.
        if (appState.isShowColonnineInMap()) {
            chargingMarkers.add(map.addMarker(markerOptions));
        }
    }

    private void addBikeParkingMarker(BikeParkingLot parkingLot) {
        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
        markerOptions.position(new LatLng(parkingLot.getLatitude(), parkingLot.getLongitude()));
        markerOptions.title(parkingLot.getName());
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_screen_marker_deposito_bici_disponibili));
        // Lots are clustered only if the bike cluster manager was set up.
        if (bikeParkingClusterer != null) {
            bikeParkingClusterer.addItem(parkingLot);
            bikeParkingClusterer.cluster();
        }
    }

    private void applyVehicles(ArrayList<Veicolo> vehicles, ServiceType service) {
        // The list is stored in the matching handler; bikes are not stored here. A positive pickup
        // rental id for the service marks an active booking.
        boolean activeBooking = false;
        switch (service) {
            case ONDEMAND_CAR: {
                b2cMapHandler.setVehiclesList(vehicles);
                // verifica se sono in stato di prenotato
                Long rentalId = appState.getPickupRentalIdForService(ServiceType.ONDEMAND_CAR.toString());
                if (rentalId != null && rentalId > 0L) {
                    activeBooking = true;
                }
                break;
            }
            case BOOKING_CAR: {
                b2bMapHandler.setVehiclesList(vehicles);
                Long rentalId = appState.getPickupRentalIdForService(ServiceType.BOOKING_CAR.toString());
                if (rentalId != null && rentalId > 0L) {
                    activeBooking = true;
                }
                break;
            }
            case ONDEMAND_BIKE: {
                Long rentalId = appState.getPickupRentalIdForService(ServiceType.ONDEMAND_BIKE.toString());
                if (rentalId != null && rentalId > 0L) {
                    activeBooking = true;
                }
                break;
            }
            default:
                break;
        }
        // With an active booking only the vehicle whose plate matches appState's plate is flagged
        // booked, drawn and zoomed to; the others are left off the map. Without one every vehicle
        // is drawn, and a plate match is still flagged booked and stored as the current vehicle.
        if (activeBooking) {
            for (Veicolo car : vehicles) {
                if (car.getPlate().equalsIgnoreCase(appState.getPlate())) {
                    car.setPrenotata(true);
                    appState.setVehicle(car);
                    addVehicleMarker(car);
                    markerController.zoomToLocation(map, vehicleLocation(car), 10000);
                }
            }
        } else {
            for (Veicolo car : vehicles) {
                if (car.getPlate().equalsIgnoreCase(appState.getPlate())) {
                    car.setPrenotata(true);
                    appState.setVehicle(car);
                }
                addVehicleMarker(car);
            }
        }
        // One final recluster covers the case of no vehicles added.
        if (vehicleClusterer != null) {
            vehicleClusterer.cluster();
        }
    }

    private void showBikeDeposit(BikeDepositDetails depositDetails) {
        // Each deposit gets a fresh panel with the details in its arguments;
        // showBikeBookingFragment then displays it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("BIKE_PARKING_LOT_FROM_MAP", depositDetails);
        // each lot gets a panel of its own, which reads its lot when its view is made
        bikeBookingFragment = new BikeDepositDetailFragment();
        bikeBookingFragment.setArguments(bundle);
    }

    private void fetchBluetoothToken(Long rentalId) {
        // The token is requested for a RENTAL, and BluetoothTokenReceiver stores the result.
        PendingIntent pendingIntent = new BluetoothTokenReceiver().getPendingIntent(getActivity());
        new GetBluetoothTokenTask(rentalId, "RENTAL", pendingIntent, getContext()).doExecute();
    }

    public void onStatusMessage(String message) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private class BluetoothTokenReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            // A response without data still produces an empty token, so saveBluetoothTokens always
            // has a non-null token to write.
            bluetoothToken = new BluetoothToken();
            if (intent.hasExtra("data")) {
                bluetoothToken = (BluetoothToken) intent.getExtras().getSerializable("data");
            }
            saveBluetoothTokens();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
        }
    }

    private class SearchFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            // Every focus change records the view. Losing focus on the search box hides the
            // keyboard.
            focusedView = v;
            if (v.getId() == R.id.search_text && !hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    private class BikeDepositReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            // The deposit panel is built from the response and then shown, which happens only
            // while the bike radio is checked.
            refreshHelper.dismiss();
            BikeDepositDetails details = (BikeDepositDetails) intent.getSerializableExtra("data");
            showBikeDeposit(details);
            showBikeBookingFragment();
        }
    }

    class DelayedRefreshReceiver extends AuthorityResponseReceiver {
        final BookingMapFragment owner = BookingMapFragment.this;

        @Override
        public void handleResponse(final Context context, final Intent intent) {
            // Success and error both move to the next notification and continue after a 700 ms
            // delay, so one failed call does not stop the sequence.
            notificationIndex++;
            new Handler().postDelayed(new BillRefreshRunnable(this), 700L);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            notificationIndex++;
            new Handler().postDelayed(new StatusRefreshRunnable(this), 700L);
        }
    }

    private class NotificationsReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(final Context context, final Intent intent) {
            // A new list restarts the sequence at index 0 and shows the first notification when
            // there is one.
            notifications = (ArrayList<NotificationItem>) intent.getSerializableExtra("data");
            notificationIndex = 0;
            notificationId = 0L;
            if (notifications.size() > 0) {
                BookingMapFragment fragment = BookingMapFragment.this;
                BookingMapFragment.showNotification(fragment, fragment.notificationIndex);
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
        }
    }

    class RentalEndedReceiver extends SimpleDialogReceiver {
        public RentalEndedReceiver() {
        }

        @Override
        public void handleResponse(final Context context, final Intent intent) {
            // The end of a rental resets appState to LIBERO with no plate, reference, vehicle or
            // rental detail. It stops the countdown, clears the map and stored Bluetooth tokens,
            // and reloads available vehicles.
            RentalDetail rental = (RentalDetail) intent.getSerializableExtra("data");
            appState.setPlate("");
            appState.setRentalReference("");
            appState.setRentalState(RentalState.LIBERO);
            appState.setVehicle((Veicolo) null);
            appState.setRentalDetail((RentalDetail) null);
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            hidePopup();
            clearVehicleClusters();
            if (mapUpdater != null) {
                mapUpdater.clear();
            }
            // Tokens are removed while appState is still being cleared; removeBluetoothTokens
            // swallows the failure when the rental detail is already gone.
            if (bluetoothToken != null) {
                removeBluetoothTokens();
                bluetoothToken = null;
            }
            fetchVehicles("AVAILABLE");
            directPickupButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void showErrorDialog(final Context context, final Intent intent) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void notifySessionLost() {
            if (mapUpdater != null) {
                mapUpdater.clear();
            }
        }
    }

    private class VehicleDetailReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            hideLoading();
            // The vehicle's rented and booked flags come from appState's active and pre-pickup
            // rental ids, and are set only when the vehicle reports a state.
            vehicleClusterer.clearItems();
            Veicolo vehicle = (Veicolo) intent.getSerializableExtra("data");
            if (vehicle.getVehicleState() != null) {
                Long activeRentalId = appState.getRentalId();
                vehicle.setNoleggiata(activeRentalId != null && activeRentalId > 0L);
                Long prePickupRentalId = appState.getPrePickupRentalId();
                vehicle.setPrenotata(prePickupRentalId != null && prePickupRentalId > 0L);
            }
            appState.setVehicle(vehicle);
            fetchChargingStationsNearVehicle();
            BookingMapFragment fragment = BookingMapFragment.this;
            // The redraw keeps the popup, then zooms to the vehicle unless a rental refresh asked
            // to skip it. The flag is reset afterwards, so only one zoom is skipped.
            BookingMapFragment.updateMapState(fragment, fragment.updateVehicles, updateBookingVehicles, updateStations,
                    updateChargingPoints, updateStationLots, true);
            if (!skipVehicleZoom) {
                markerController.zoomToLocation(map, vehicleLocation(vehicle), 10000);
            }
            skipVehicleZoom = false;
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            hideLoading();
        }
    }

    private class RentalParamsReceiver extends AuthorityResponseReceiver {
        public RentalParamsReceiver() {
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Both outcomes reload the active rental without zooming and re-enable the refresh
            // button that startAlarmPolling disabled.
            Map params = (Map) intent.getSerializableExtra("data");
            appState.updateState(params);
            skipVehicleZoom = true;
            fetchActiveRental();
            refreshButton.setEnabled(true);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            super.showErrorDialog(context, intent);
            skipVehicleZoom = true;
            fetchActiveRental();
            refreshButton.setEnabled(true);
        }
    }

    private class PrePickupParamsReceiver extends AuthorityResponseReceiver {
        public PrePickupParamsReceiver() {
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            Map params = (Map) intent.getSerializableExtra("data");
            appState.updateState(params);
            // The gap between the booking start and server time is made positive, then subtracted
            // from the pre-pickup duration. For example, 15 minutes with a 4-minute gap leaves
            // 15×60000 − 240000 = 660000 ms. A countdown already running is left as it is.
            long difference = org.joda.time.format.ISODateTimeFormat.dateTime().parseMillis(dateStart)
                    - org.joda.time.format.ISODateTimeFormat.dateTime().parseMillis(appState.getServerTime());
            long elapsed = difference <= 0L ? difference * -1L : difference;
            long remaining = appState.getContextApp().getPrePickupDuration() * 60L * 1000L - elapsed;
            if (refreshTimer == null) {
                countdownMillis = remaining;
                startCountdown();
            }
        }
    }

    class RentalStatusReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            RentalDetail rentalDetail = (RentalDetail) intent.getSerializableExtra("data");
            Long.valueOf(rentalDetail.getRentalId());
            String state = rentalDetail.getState();
            String plate = rentalDetail.getPlate();
            String vehicleId = rentalDetail.getVehicleId();
            skipVehicleZoom = false;
            refreshButton.setEnabled(true);
            // Pre-pickup stores the plate, starts the countdown request and loads the vehicle
            // detail.
            if (state.equalsIgnoreCase(RentalState.PRE_PICKUP.toString())) {
                appState.setRentalState(RentalState.PRE_PICKUP);
                appState.setPlate(plate);
                vehicleClusterer.clearItems();
                fetchPrePickupParams(rentalDetail.getDateStart());
                fetchVehicleDetail(vehicleId);
                hideLoading();
            } else if (state.equalsIgnoreCase(RentalState.PICKUP.toString())) {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                appState.setRentalState(RentalState.PICKUP);
                appState.setRentalReference(plate);
                appState.setVehicleSelected(true);
                if (appState.getVehicle() != null) {
                    appState.getVehicle().setNoleggiata(true);
                }
                refreshButton.setVisibility(View.GONE);
                if (fromActiveBooking) {
                    markerController.setVehicle(appState.getVehicle());
                    fetchChargingStationsNearVehicle();
                    vehicleClusterer.clearItems();
                    if (appState.getVehicle() != null) {
                        addVehicleMarker(appState.getVehicle());
                    }
                    showVehicleLocation();
                } else {
                    hideLoading();
                }
            } else {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                hideLoading();
                if (carPopupLayout.getVisibility() == View.VISIBLE && routeLink.getVisibility() == View.VISIBLE) {
                    hidePopup();
                }
                appState.setRentalState(RentalState.LIBERO);
                appState.setPlate(null);
                appState.setRentalReference(null);
                appState.setRentalDetail((RentalDetail) null);
                fetchVehicles("AVAILABLE");
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            hideLoading();
        }
    }

    class BookingResultReceiver extends AuthorityResponseReceiver {
        private BookingResultReceiver() {
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            DebugLog.error("PRENOTAZIONE", "StatoNoleggio:");
            RentalDetail rentalDetail = (RentalDetail) intent.getSerializableExtra("data");
            DebugLog.error("CarSharing", "StatoNoleggio: " + rentalDetail);
            hideLoading();
            String state = rentalDetail.getState();
            DebugLog.error("CarSharing", "StatoNoleggio: " + state);
            // Only PRE_PICKUP and PICKUP change the stored state; other values leave it as it was.
            if (state.equalsIgnoreCase(RentalState.PRE_PICKUP.toString())) {
                appState.setRentalState(RentalState.PRE_PICKUP);
            } else if (state.equalsIgnoreCase(RentalState.PICKUP.toString())) {
                appState.setRentalState(RentalState.PICKUP);
            }
            // The booked vehicle replaces all others on the map, and the popup switches to booked
            // buttons.
            clearVehicleClusters();
            b2cMapHandler.resetVehiclesList();
            Veicolo vehicle = appState.getVehicle();
            if (vehicle != null) {
                appState.getVehicle().setPrenotata(true);
                addVehicleMarker(appState.getVehicle());
                appState.setVehicle(appState.getVehicle());
            }
            appState.setPlate(rentalDetail.getPlate());
            // The pre-pickup parameters are requested, so the countdown starts from the booking's
            // start date.
            fetchPrePickupParams(rentalDetail.getDateStart());
            vehicleClusterer.cluster();
            setBookingButtons(true);
            directPickupButton.setVisibility(View.GONE);
            bluetoothUnlock = appState.getContextApp().isBluetoothEnabled() && appState.getVehicle() != null
                    && appState.getVehicle().isBluetoothEnabled();
            if (bluetoothUnlock) {
                fetchBluetoothToken(Long.valueOf(rentalDetail.getRentalId()));
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            String errorCode = intent.getStringExtra("message");
            // The error codes are checked in the order shown, and the first substring found picks
            // the message. An unmatched code goes through translate, and a null code gives an
            // empty message.
            String message = errorCode != null
                    ? errorCode.contains("NOT_PLUGGED_IN")
                    ? context.getString(R.string.dropoff_vehicle_plug)
                    : errorCode.contains("USER_FAR_AWAY_FROM_VEHICLE")
                    ? context.getString(R.string.pickup_error_vehicle_too_far)
                    : errorCode.contains("VEHICLE_NOT_CORRESPONDING")
                    ? context.getString(R.string.pickup_error_message_targa)
                    : errorCode.contains("VEHICLE_NOT_AVAILABLE")
                    ? context.getString(R.string.pickup_error_message)
                    : errorCode.contains("MISSING_PAYMENT_DATA")
                    ? context.getString(R.string.pickup_error_payment)
                    : errorCode.contains("USER_NOT_AUTHORIZED")
                    ? context.getString(R.string.pickup_error_authorization)
                    : errorCode.contains("INSOLVENT_USER")
                    ? context.getString(R.string.alert_text_notification_insolvent_message)
                    : translate(errorCode) : "";
            showBookingError(message);
            hideLoading();
        }
    }

    private class VehiclesReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            // Markers are reset before the list is split by exact service type; the lists are then
            // stored and redrawn with the popup kept.
            resetVehicleMarkers();
            refreshButton.setEnabled(true);
            ArrayList<Veicolo> vehicles = (ArrayList<Veicolo>) intent.getSerializableExtra("data");
            ArrayList<Veicolo> bookingVehicles = new ArrayList<>();
            ArrayList<Veicolo> onDemandVehicles = new ArrayList<>();
            ArrayList<Veicolo> bikes = new ArrayList<>();
            for (Veicolo vehicle : vehicles) {
                if (vehicle.getServiceType().equals(ServiceType.BOOKING_CAR.toString())) {
                    bookingVehicles.add(vehicle);
                    continue;
                }
                if (vehicle.getServiceType().equals(ServiceType.ONDEMAND_CAR.toString())) {
                    onDemandVehicles.add(vehicle);
                    continue;
                }
                if (vehicle.getServiceType().equals(ServiceType.ONDEMAND_BIKE.toString())) {
                    bikes.add(vehicle);
                }
            }
            b2cMapHandler.setVehiclesList(onDemandVehicles);
            b2bMapHandler.setVehiclesList(bookingVehicles);
            BookingMapFragment fragment = BookingMapFragment.this;
            BookingMapFragment.updateMapState(fragment, fragment.updateVehicles, updateBookingVehicles, updateStations,
                    updateChargingPoints, updateStationLots, true);
            hideLoading();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // On error the vehicle clusters are cleared, so no outdated vehicles stay on the map.
            clearVehicleClusters();
            refreshButton.setEnabled(true);
            hideLoading();
        }
    }

    private class BikeParkingLotsReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            refreshButton.setEnabled(true);
            // A null or empty result keeps the cached bike lots; the redraw still runs.
            ArrayList<BikeParkingLot> parkingLots = (ArrayList<BikeParkingLot>) intent.getSerializableExtra("data");
            setBikeParkingLots(parkingLots);
            BookingMapFragment fragment = BookingMapFragment.this;
            BookingMapFragment.updateMapState(fragment, fragment.updateVehicles, updateBookingVehicles, updateStations,
                    updateChargingPoints, updateStationLots, true);
            hideLoading();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            refreshButton.setEnabled(true);
            hideLoading();
        }
    }

    private class ParkingLotsReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            refreshButton.setEnabled(true);
            ArrayList<ParkingLot> parkingLots = (ArrayList<ParkingLot>) intent.getSerializableExtra("data");
            // Lots are split into free-floating and station-based caches before the redraw.
            splitParkingLotsForClusters(parkingLots);
            BookingMapFragment fragment = BookingMapFragment.this;
            BookingMapFragment.updateMapState(fragment, fragment.updateVehicles, updateBookingVehicles, updateStations,
                    updateChargingPoints, updateStationLots, true);
            hideLoading();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            refreshButton.setEnabled(true);
            hideLoading();
        }
    }

    private class ColonnineReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(final Context context, final Intent intent) {
            // Old station markers are removed, the loading dialog is closed and settings are
            // enabled again before the new stations are drawn.
            removeChargingMarkers();
            hideLoading();
            settingsButton.setEnabled(true);
            onChargingStationsLoaded(intent);
        }

        @Override
        public void showErrorDialog(final Context context, final Intent intent) {
            settingsButton.setEnabled(true);
            hideLoading();
        }
    }
}
