/*
 * Shows charge points on a Google map, lets the user pick one to see its status and address, and
 * opens the charging-session screen when a running session matches a loaded connector. Data
 * arrives asynchronously: each request hands a PendingIntent from an AuthorityResponseReceiver
 * subclass to a service, task or dispatcher, and that receiver's handleResponse or showErrorDialog
 * updates the shared fields (chargePoints, session, selectedChargePoint, settings) and the views.
 * onCreateView must run first, because it creates the views, locationProvider, locationUpdater,
 * sessionReceiver and markers that the lifecycle callbacks and receivers use. onResume then starts
 * locating and calls reloadMap, which requests rental state and charge points;
 * ChargePointsReceiver redraws the clustered markers and may go on to fetch the personal charging
 * session. Most location work also checks both coarse and fine location permission where it is
 * used.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.MapOverlayController;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.StateObservable;
import com.lorsalia.whitelabel.carsharing.UserLocationMarker;
import com.lorsalia.whitelabel.carsharing.activity.AccountActivity;
import com.lorsalia.whitelabel.carsharing.activity.FaqActivity;
import com.lorsalia.whitelabel.carsharing.activity.QuickTourActivity;
import com.lorsalia.whitelabel.carsharing.activity.RefreshCallback;
import com.lorsalia.whitelabel.carsharing.activity.RoadAssistanceActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ChargePointClusterRenderer;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.RicaricaSessionActivity;
import com.lorsalia.whitelabel.carsharing.fragments.ToggleSettingsDialogFragment;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.location.MapLocationFinder;
import com.lorsalia.whitelabel.carsharing.map.MapMode;
import com.lorsalia.whitelabel.carsharing.map.MultiVehicleMode;
import com.lorsalia.whitelabel.carsharing.model.NotificationItem;
import com.lorsalia.whitelabel.carsharing.model.NotificationParams;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;
import com.lorsalia.whitelabel.carsharing.model.colonnine.Connector;
import com.lorsalia.whitelabel.carsharing.model.colonnine.Session;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;
import com.lorsalia.whitelabel.carsharing.service.AuthService;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.NotificationService;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.charging.ChargePointsTaskDispatcher;
import com.lorsalia.whitelabel.carsharing.task.colonnine.ChargingViewsTask;
import com.lorsalia.whitelabel.carsharing.util.ChargerStatus;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;

/**
 * Besides the map camera callback, it takes location fixes, refresh, spinner-selection and
 * permission-result callbacks; the spinner callbacks and onError have empty bodies here.
 */
public class ChargingMapFragment extends android.support.v4.app.Fragment implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener, LocationCallback, RefreshCallback,
        AdapterView.OnItemSelectedListener,
        PermissionCompat.PermissionResultCallback {

    /**
     * ensureMap requests the map only while this is null; enableMyLocation, setupClusterManager,
     * zoomIn, zoomOut, searchLocation and onCameraChange call it directly and expect it to be set.
     */
    com.google.android.gms.maps.GoogleMap map;
    MapLocationFinder locationProvider;
    /**
     * Created in onCreateView and emptied by clearMarkers, so clearMarkers, and everything that
     * calls it, needs onCreateView to have run.
     */
    ArrayList<com.google.android.gms.maps.model.Marker> markers;

    /**
     * Set by showChargePoint and by SessionReceiver when a connector matches; hideChargingDetail
     * sets it back to null, which onPause does on every pause.
     */
    ChargePoint selectedChargePoint;
    private TextView statusText;
    private TextView addressText;
    /**
     * Index into notifications for showInvoiceDialog; NotificationsReceiver resets it to 0 and
     * ChargingCounterReceiver adds one on each response, success or error.
     */
    int pendingCount;
    private Button startChargingButton;
    private TextView showRouteText;
    private LinearLayout detailLayout;
    private LinearLayout chargePointDetailPop;
    private TextView statusValue;
    private ImageView closeImage;
    private LoadingDialog locationUpdater;
    public boolean flagY = false;
    private RentalService broadcastRegistrar;
    private StateObservable preferences;
    private Observer preferencesObserver;
    /**
     * Stays null until setupClusterManager runs and is replaced by a new instance on each call;
     * clearMarkers, redrawMarkers and addMarker skip it while null.
     */
    com.google.maps.android.clustering.ClusterManager<ChargePoint> clusterManager;
    /**
     * onCameraChange forwards camera moves here only when it is non-null.
     */
    private com.google.maps.android.clustering.ClusterManager<Veicolo> vehicleCluster;
    /**
     * Shared app state from RentalAppState.getInstance, assigned in onCreateView; receivers merge
     * server data into it, and onStart reads and then clears its refresh and personal-charge
     * flags.
     */
    RentalAppState settings;
    private boolean dataLoaded;
    private Session session;
    private boolean hasSession;
    private boolean detailVisible;
    /**
     * Lowest zoom allowed, read from the mapMinZoom integer resource in onCreateView;
     * onCameraChange animates back to it when the user zooms out further.
     */
    private int minZoom;
    private boolean paused;
    private View rootView;
    private SupportMapFragment mapFragment;
    private UserLocationMarker mapState;
    private MapDataReceiver mapDataReceiver;
    private SessionReceiver sessionReceiver;
    private Button directChargeButton;
    private ArrayList<NotificationItem> notifications;
    /**
     * Id of the notification whose dialog is shown; showInvoiceDialog sets it, and sets 0 once the
     * index runs past the end of the list.
     */
    long notificationId;
    private ImageButton refreshButton;
    /**
     * Stays false until onLocation has centered the map on a fix, so later fixes leave the camera
     * alone.
     */
    public boolean locationRequested = false;
    private ImageButton myLocationButton;
    /**
     * A MultiVehicleMode rebuilt in both onStart and onResume from getMapState, so each rebuild
     * shares the same UserLocationMarker.
     */
    MapMode locationStrategy;
    EditText searchText;
    MapOverlayController mapTracker;
    private ChargePointsTaskDispatcher pollingScheduler;
    /**
     * Starts as an empty list, so showChargePointsDialog, redrawMarkers and SessionReceiver work
     * before any response; ChargePointsReceiver replaces it with the received list.
     */
    ArrayList<ChargePoint> chargePoints = new ArrayList<ChargePoint>();
    NotificationService alarmScheduler;
    private ImageButton settingsButton;
    float touchStartY;
    private LinearLayout searchLayout;
    ImageButton searchCancelButton;
    private boolean flagVa = false;
    /**
     * Receives the rental state requested by registerStatusReceiver and merges the returned map
     * into settings; errors keep the base class handling.
     */
    private class ParamsReceiver extends AuthorityResponseReceiver {
        public ParamsReceiver() {
            super();
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // The payload is an untyped Map under the "data" extra.
            Map result = (Map) intent.getSerializableExtra("data");
            settings.updateState(result);
        }
    }private class MapDataReceiver extends AuthorityResponseReceiver {
        public MapDataReceiver() {
            super();
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            Map result = (Map) intent.getSerializableExtra("data");
            settings.updateState(result);
            dataLoaded = true;
            stopLocationUpdates();
            resumeSessionIfAny();
            refreshButton.setEnabled(true);

        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // Base error handling runs first, then the same cleanup as a successful response.
            super.showErrorDialog(context, intent);
            dataLoaded = true;
            stopLocationUpdates();
            resumeSessionIfAny();
            refreshButton.setEnabled(true);
        }

    }



    /**
     * Both outcomes advance pendingCount and post a runnable 700 ms later; new Handler() binds to
     * the looper of the thread that delivers the response.
     */
    class ChargingCounterReceiver extends AuthorityResponseReceiver {
        final ChargingMapFragment fragment = ChargingMapFragment.this;

        @Override
        public void handleResponse(Context context, Intent intent) {
            pendingCount++;
            new Handler().postDelayed(new DelayedRefreshRunnable(this), 700);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            pendingCount++;
            new Handler().postDelayed(new RetryRefreshRunnable(this), 700);
        }
    }

    /**
     * Receives the charging session requested by startChargingSession; the single instance created
     * in onCreateView is reused for every request.
     */
    private class SessionReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            // getExtras() must be non-null here; the session field is overwritten even when the
            // new value is null or its charging phase is "FINISHED", in which case nothing else
            // happens.
            session = (Session) intent.getExtras().getSerializable("data");
            if (session != null && !session.getChargingPhase().equals("FINISHED")) {
                // The personal-charge flag is set before the lookup, so it is set even when no
                // loaded charge point owns the connector.
                settings.setPersonalChargeActive(true);
                boolean cpFound = false;
                if (chargePoints != null && chargePoints.size() > 0) {
                    // The last charge point owning the session's connector wins.
                    for (ChargePoint chargePoint: chargePoints) {
                        for (Connector connector: chargePoint.getConnectorsList()) {
                            // Example: point A has connectors {c1, c2} and point B has {c2}, and
                            // the session is on c2; A matches and break leaves A's connector loop,
                            // then B matches too, leaving B selected.
                            if (connector.getConnectorCode().equals(session.getConnectorCode())) {
                                cpFound = true;
                                selectedChargePoint = chargePoint;
                                // The matched connector code is stored in settings through
                                // setAuthToken.
                                settings.setAuthToken(connector.getConnectorCode());
                                break;
                            }
                        }
                    }
                }
                // The session screen opens only when the connector was found in the currently
                // loaded chargePoints, so with an empty list it never opens.
                if (cpFound) {
                    Intent in = new Intent(ChargingMapFragment.this.getActivity(), RicaricaSessionActivity.class);
                    in.putExtra("SELECTED_CP", selectedChargePoint);
                    ChargingMapFragment.this.startActivity(in);
                }
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // The server message goes through translate before showErrorAlert shows it.
            ChargingMapFragment.this.showErrorAlert(translate(intent.getExtras().getString("message")));
        }

    }

    /**
     * Turns on the compass, hides the zoom controls and map toolbar and builds a new cluster
     * manager; it then zooms to the last known location over 1000 ms only when both location
     * permissions are granted and locationStrategy exists. map must already be set.
     */
    final void enableMyLocation() {
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        setupClusterManager();
        if (PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if(locationStrategy!=null) {
                locationStrategy.zoomToLocation(map, locationProvider.getLastLocation(), 1000);
            }
        }
    }
    /**
     * Requests the map asynchronously only while map is null; until the callback sets the field,
     * each further call issues another request.
     */
    private void ensureMap() {
        if (map == null) {
            mapFragment.getMapAsync(new MapReadyCallback(this));
        }
    }

    /**
     * The dialog gets the number of loaded charge points and is shown only while attached to an
     * activity, through that activity's platform fragment manager rather than the support one.
     */
    final void showChargePointsDialog() {
        int cpNumber = this.chargePoints.size();
        ToggleSettingsDialogFragment settingsDialog = new ToggleSettingsDialogFragment(cpNumber, new SettingsApplyListener(this));
        if (this.getActivity() != null) {
            settingsDialog.show(this.getActivity().getFragmentManager(), "DIALOG_SETTING");
        }
    }

    /**
     * Only dismisses the loading dialog shown by refreshChargePoints and reloadMap; location
     * tracking is stopped in onPause instead.
     */
    private void stopLocationUpdates() {
        if (locationUpdater != null) {
            locationUpdater.dismiss();
        }
    }

    /**
     * Each call builds a new ParamsReceiver and requests rental state with its PendingIntent; the
     * result reaches settings asynchronously.
     */
    private void registerStatusReceiver() {
        broadcastRegistrar = RentalService.getInstance(getActivity());
        ParamsReceiver statusReceiver = new ParamsReceiver();
        PendingIntent statusIntent = statusReceiver.getPendingIntent(getActivity());
        this.broadcastRegistrar.fetchRentalState(statusIntent);
    }

    /**
     * Lazily creates one UserLocationMarker and returns that same instance afterwards, so every
     * MultiVehicleMode built in onStart and onResume shares it.
     */
    final UserLocationMarker getMapState() {
        if (mapState == null) {
            mapState = new UserLocationMarker();
        }
        return mapState;
    }

    /**
     * Needs rootView and settingsButton, which onCreateView finds before calling this. When device
     * location is off, it enables the settings button and asks the user to turn GPS on.
     */
    private void setupDetailViews() {
        statusText = (TextView) rootView.findViewById(R.id.stato_colonnina_value);
        addressText = (TextView) rootView.findViewById(R.id.colonnina_ricarica_indirizzo);
        startChargingButton = (Button) rootView.findViewById(R.id.avvia_ricarica_btn);
        startChargingButton.setOnClickListener(new StartChargeSessionClickListener(this));
        showRouteText = (TextView) rootView.findViewById(R.id.show_percorso_colonnina);
        // ORing in UNDERLINE_TEXT_FLAG underlines the link text while keeping the paint flags
        // already set.
        showRouteText.setPaintFlags(showRouteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        showRouteText.setOnClickListener(new RouteClickListener(this));
        if (!isLocationEnabled(getActivity())) {
            settingsButton.setEnabled(true);
            showGpsDialog();
        }
    }

    final void zoomIn() {
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomIn());
    }

    final void zoomOut() {
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomOut());
    }

    /**
     * Disables refresh until MapDataReceiver answers, then shows the loading dialog; the response
     * only fills settings, and resumeSessionIfAny reloads the map when a rental is active.
     */
    final void refreshChargePoints() {
        refreshButton.setEnabled(false);
        broadcastRegistrar = RentalService.getInstance(getActivity());
        mapDataReceiver = new MapDataReceiver();
        PendingIntent positionIntent = mapDataReceiver.getPendingIntent(getActivity());
        broadcastRegistrar.fetchRentalState(positionIntent);
        locationUpdater.showLoading();
    }

    /**
     * The one SessionReceiver is reused, so any earlier registration is dropped before a new
     * PendingIntent is taken from it; the task gets the session id stored in settings.
     */
    private void startChargingSession() {
        if (sessionReceiver.isRegistered()){
            sessionReceiver.unregister(getActivity());
        }
        PendingIntent chargingIntent =  sessionReceiver.getPendingIntent(getActivity());
        ChargingViewsTask chargingViewsTask = new ChargingViewsTask(chargingIntent, getActivity(), settings.getPersonalChargeSessionId());
        chargingViewsTask.execute(chargingIntent);
    }

    /**
     * Empties the cluster and re-clusters at once so the map drops the rendered markers
     * immediately.
     */
    private void clearMarkers() {
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }

        markers.clear();
    }

    /**
     * Rebuilds cluster items from chargePoints. With three charge points this triggers five
     * cluster calls: one in clearMarkers, one per addMarker and one after the loop.
     */
    private void redrawMarkers() {
        clearMarkers();
        for (ChargePoint point: chargePoints) {
            addMarker(point);
        }
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    /**
     * Removes the observer added in onCreateView so the RentalAppState observable stops calling
     * into this fragment; any exception is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.preferences != null) {
                this.preferences.deleteObserver(this.preferencesObserver);
            }
        } catch (Exception ex) {
            DebugLog.error("***", ex.getMessage());
        }
    }

    /**
     * mapTracker is notified before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        if (mapTracker != null) {
            mapTracker.notifyCallback();
        }
        super.onDestroyView();
    }

    /**
     * Marks the fragment paused and hides the detail popup, which also clears selectedChargePoint;
     * location updates are stopped only when both permissions are granted.
     */
    @Override
    public void onPause() {
        paused = true;
        hideChargingDetail();
        if (PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            locationProvider.stopUpdates();
        }
        super.onPause();
    }

    /**
     * startLocating runs without a permission check, while startMapUpdates below needs both.
     * reloadMap requests fresh data before mapFragment.onStart and before locationStrategy is
     * rebuilt.
     */
    @Override
    public void onResume() {
            locationProvider.startLocating(this);
            paused = false;
            reloadMap();
            mapFragment.onStart();
            locationStrategy = new MultiVehicleMode(getActivity(), getMapState());
            AnalyticsUtil.getInstance().trackScreenView("P");
            showSearchLayout();
            // Location updates start only with both location permissions, the same condition onPause
            // uses to stop them.
            if (PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationProvider.startMapUpdates();
            }

        super.onResume();
    }

    /**
     * Fetches notifications at most once per start: true is passed when a refresh is required,
     * otherwise false when a personal charge is active. Both flags are then cleared, so a later
     * start with no new flags fetches nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtil.getInstance().trackScreenView("P");
        if (settings.isRefreshRequired()) {
            scheduleStatusUpdates(true);
        } else if (settings.isPersonalChargeActive()) {
            scheduleStatusUpdates(false);
        }
        locationStrategy = new MultiVehicleMode(getActivity(), getMapState());
        settings.setRefreshRequired(false);
        settings.setPersonalChargeActive(false);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Below Android M it returns true at once. From M on it requests only the missing permissions
     * with request code 5, handled by onRequestPermissionsResult, and returns false; for example,
     * fine granted and coarse denied requests coarse alone.
     */
    public boolean checkLocationPermissions() {
        int readPermission = PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int readPermission2 = PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();

            if (readPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (readPermission2 != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);


            if (!permissionsNeeded.isEmpty()) {
                PermissionCompat.requestPermissions(getActivity(),
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 5);
                return false;
            }
        }
        return true;

    }

    /**
     * Needs the views found in onCreateView. Hides both the popup and the detail layout and
     * forgets the selected charge point.
     */
    public void hideChargingDetail() {
        this.chargePointDetailPop.setVisibility(View.GONE);
        this.detailLayout.setVisibility(View.GONE);
        this.detailVisible = false;
        this.selectedChargePoint = null;
    }

    /**
     * Each call builds a new ChargePointsReceiver; the dispatcher answers through its
     * PendingIntent.
     */
    public void registerChargePointsReceiver() {
        ChargePointsReceiver positionReceiver = new ChargePointsReceiver();
        PendingIntent positionIntent = positionReceiver.getPendingIntent(getActivity());
        pollingScheduler.requestChargePoints(positionIntent);
    }

    /**
     * Only a positive rental id triggers reloadMap, while null or 0 does nothing. Called from
     * MapDataReceiver, so a refresh with an active rental starts another round of rental-state and
     * charge point requests.
     */
    public void resumeSessionIfAny() {

        if (settings.getRentalId() != null && settings.getRentalId() > 0) {
            reloadMap();
        }
    }

    /**
     * Handles the charge points requested by registerChargePointsReceiver. On success it replaces
     * the list, redraws markers and dismisses the loading dialog, then fetches the session when
     * settings holds a positive session id, so the connector lookup runs against the fresh list.
     */
    private class ChargePointsReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            refreshButton.setEnabled(true);
            // The raw ArrayList cast is unchecked; its elements are used as ChargePoint from here
            // on.
            chargePoints = (ArrayList) intent.getSerializableExtra("data");
            updateChargePoints(true);
            stopLocationUpdates();
            if (settings.getPersonalChargeSessionId() > 0) {
                startChargingSession();
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            refreshButton.setEnabled(true);
            stopLocationUpdates();
        }
    }

    /**
     * Stores the received notifications and restarts at index 0, showing the first entry when the
     * list is non-empty; errors are ignored.
     */
    private class NotificationsReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            notifications = (ArrayList<NotificationItem>) intent.getSerializableExtra("data");
            pendingCount = 0;
            notificationId = 0;
            if (notifications.size() > 0) {
                showInvoiceDialog(pendingCount);
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
        }
    }

    /**
     * Order: request rental state, make sure the map is requested, clear markers, then request
     * charge points, whose receiver redraws them. The mapTracker overlay is cleared only with both
     * permissions, and the loading dialog is shown when it exists.
     */
    public void reloadMap() {
        registerStatusReceiver();
        ensureMap();
        clearMarkers();
        registerChargePointsReceiver();


        if (PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
           if(mapTracker!=null){
               mapTracker.clear();
           }

        }
        if (this.locationUpdater != null) {
            this.locationUpdater.showLoading();}
        boolean sessionActive = this.hasSession;
    }

    /**
     * Requires map to be set. Builds a new ClusterManager on each call and wires the camera,
     * marker, cluster and cluster-item listeners and the ChargePointClusterRenderer; items of an
     * earlier manager are not carried over.
     */
    public void setupClusterManager() {
        clusterManager = new com.google.maps.android.clustering.ClusterManager<>(this.getActivity(), this.map, new ChargePointMarkerClickListener(this, map));
        this.map.setOnCameraChangeListener(new CameraMoveListener(this));
        this.map.setOnMarkerClickListener(new MarkerClickListener(this));
        clusterManager.setOnClusterClickListener(new ClusterItemClickListener (this));
        clusterManager.setOnClusterItemClickListener(new ClusterItemInfoListener(this));

        // Custom renderer for the clustered charge points.
        ChargePointClusterRenderer cluVehicleRenderer = new ChargePointClusterRenderer(getActivity(), map, clusterManager);
        clusterManager.setRenderer(cluVehicleRenderer);
    }

    /**
     * Shows the popup and detail layout and keeps the search bar visible.
     */
    public void showChargingDetail() {
        this.detailVisible = true;
        this.chargePointDetailPop.setVisibility(View.VISIBLE);
        this.detailLayout.setVisibility(View.VISIBLE);
        showSearchLayout();
    }

    /**
     * No goes to CancelDialogClickListener and Yes to LocationSettingsClickListener; both get this
     * fragment and the dialog.
     */
    public void showGpsDialog() {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
        Resources res = getResources();
        String message = res.getString(R.string.gps_message);
        customAlertDialog.setTitle(res.getString(R.string.gps_title));
        customAlertDialog.setMessage(message);
        customAlertDialog.setNegativeButton(R.string.segnalazione_label_no, new CancelDialogClickListener(this, customAlertDialog));
        customAlertDialog.setPositiveButton(R.string.segnalazione_label_yes, new LocationSettingsClickListener(this, customAlertDialog));
        customAlertDialog.show();
    }

    /**
     * Code 5 matches the request from checkLocationPermissions; any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                // If request is cancelled, the result arrays are empty.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Both permissions start as granted and are overwritten only by returned results.
                // Example: permissions [FINE] with result denied leaves COARSE granted and FINE
                // denied, which takes the denied branch.
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Permission denied: explain why it is needed when a rationale should be shown
                        if (PermissionCompat.shouldShowRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionCompat.shouldShowRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // With denial and no rationale to show, nothing is displayed; the same
                            // listener serves both buttons of the dialog.
                            showMessageDialog("Sono necessari i permessi per utilizzare l'app", new ConfirmDialogClickListener(this));
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Null-safe, so it can run from onResume even when the search layout was not found.
     */
    public void showSearchLayout(){
        if(searchLayout!=null){
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Messages containing "ERROR CODE" are wrapped in the generic state-error text; for example
     * "ERROR CODE 12" becomes that text followed by " (ERROR CODE 12)". The loading dialog is
     * dismissed before the alert appears.
     */
    private void showErrorAlert(String messaggio) {
        String message = messaggio;
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
        Resources res = getResources();
        if (message.contains("ERROR CODE")) {
            message = getResources().getString(R.string.errore_stato) + " (" + message + ")";
        }
        stopLocationUpdates();
        customAlertDialog.setTitle(res.getString(R.string.alert_error_title));
        customAlertDialog.setMessage(message);
        customAlertDialog.setHeaderIcon(R.drawable.check, -1, -1);
        customAlertDialog.setSingleButton(Boolean.valueOf(true));
        customAlertDialog.setPositiveButton(R.string.button_close, new CloseDialogClickListener(this, customAlertDialog));
        customAlertDialog.show();
    }

    /**
     * With s true the markers end rebuilt from chargePoints; with false they end cleared, after
     * redrawMarkers has run once anyway. Then the direct-charge button is shown when hasSession is
     * false.
     */
    void updateChargePoints(boolean s) {

        if (mapTracker != null)
            mapTracker.clear();

        clearMarkers();
        redrawMarkers();
        if (s) {
            redrawMarkers();
        } else {
            clearMarkers();
        }
        if (!this.hasSession && this.directChargeButton != null) {
            this.directChargeButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Closes the detail popup only when both permissions are actually granted.
     */
    @Override
    public void onLocationPermissionGranted() {

        if (PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hideChargingDetail();

        }
    }

    /**
     * Each call creates a new NotificationService, kept in alarmScheduler, and a new
     * NotificationsReceiver, and passes enabled to fetchNotifications unchanged.
     */
    public void scheduleStatusUpdates(boolean enabled) {
        PendingIntent serviceIntent = new NotificationsReceiver().getPendingIntent(getActivity());
        this.alarmScheduler = new NotificationService(getActivity());
        this.alarmScheduler.fetchNotifications(serviceIntent, enabled);
    }

    /**
     * An index at or past the end resets notificationId to 0 and shows nothing. Params are matched
     * by name ignoring case; missing ones stay empty strings.
     */
    void showInvoiceDialog(int index) {
        if (index < notifications.size()) {
            NotificationItem notification = notifications.get(index);
            String invoiceNumber = "", invoiceAmount = "", invoiceDueDate = "";
            for (NotificationParams param : notification.getParams()) {
                if (param.getName().equalsIgnoreCase("INVOICE_NUMBER")) {
                    invoiceNumber = param.getValue();
                } else if (param.getName().equalsIgnoreCase("INVOICE_AMOUNT")) {
                    invoiceAmount = param.getValue();
                } else if (param.getName().equalsIgnoreCase("INVOICE_DUE_DATE")) {
                    invoiceDueDate = param.getValue();
                }
            }
            this.notificationId = notification.getIdNotification();
            // Only the type "PAST_DUE_BILL", ignoring case, gets the detailed message with number,
            // amount and due date; every other type shows the generic insolvent text.
            boolean isPastDue = notification.getType().equalsIgnoreCase("PAST_DUE_BILL");
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
            Resources res = getActivity().getResources();
            String message;
            if (!isPastDue) {
                customAlertDialog.setTitle(res.getString(R.string.alert_insolvent_title_notification));
                message = res.getString(R.string.alert_text_notification_insolvent_message);
            } else {
                // The amount arrives as text; format it as a number when it parses.
                String formattedAmount = String.valueOf(invoiceAmount);
                try {
                    if (invoiceAmount != null) {
                        // For example "12.5" becomes "12.50", or "12,50" where the default locale
                        // uses a decimal comma; an unparsable amount is logged and shown as
                        // received.
                        formattedAmount = String.format("%.2f", Double.parseDouble(invoiceAmount));
                    }
                } catch (NumberFormatException e) {
                    DebugLog.error("***", e.getMessage());
                }
                // A due date that does not parse is shown as received.
                String formattedDate = invoiceDueDate;
                try {
                    org.joda.time.base.AbstractDateTime dueDate = org.joda.time.format.ISODateTimeFormat.dateTimeParser().parseDateTime(invoiceDueDate);
                    // Day and month are printed without zero padding, in day/month/year order.
                    formattedDate = "" + dueDate.getDayOfMonth() + "/" + dueDate.getMonthOfYear() + "/" + dueDate.getYear();
                } catch (IllegalArgumentException e) {
                    DebugLog.error("***", e.getMessage());
                }
                customAlertDialog.setTitle(res.getString(R.string.alert_past_due_title_notification));
                message = res.getString(R.string.alert_text_notification_one) + " " + invoiceNumber + res.getString(R.string.alert_text_notification_two) + " " + formattedAmount + res.getString(R.string.alert_text_notification_three) + " " + formattedDate + res.getString(R.string.alert_text_notification_past_due);
            }
            customAlertDialog.setMessage(message);
            customAlertDialog.setHeaderIcon(R.drawable.check, -1, -1);
            customAlertDialog.setSingleButton(Boolean.valueOf(true));
            // The single OK button goes to NotificationReadClickListener, which gets this fragment
            // and the dialog.
            customAlertDialog.setPositiveButton(R.string.button_ok, new NotificationReadClickListener(this, customAlertDialog));
            customAlertDialog.show();
        } else {
            this.notificationId = 0;
        }
    }

    /**
     * From KitKat on it reads the location mode; a missing setting leaves locationMode at 0, which
     * equals LOCATION_MODE_OFF, so location counts as disabled. Older versions report enabled when
     * the allowed-providers string is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                DebugLog.error("***",e.getMessage());
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    /**
     * The menu is configured by locationStrategy only once onStart or onResume has created it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (this.locationStrategy != null) {
            this.locationStrategy.configureMenu(menu);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (this.rootView != null) {
            // A root view from an earlier call is detached from its old parent before the layout
            // is inflated again.
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null)
                parent.removeView(this.rootView);
        }
        try {
            this.rootView = inflater.inflate(R.layout.fragment_gmap_for_colonnine, container, false);

        } catch (InflateException e) {
            // On InflateException the error is only logged and rootView keeps the earlier view, or
            // stays null on the first call.
            DebugLog.debug("InflateError", "Inflate error in GMapFragment");
        }


        // Creates the collaborators later callbacks rely on: settings, the charge point
        // dispatcher, markers, the location finder reporting back here, the loading dialog and the
        // single SessionReceiver.
        minZoom = getResources().getInteger(R.integer.mapMinZoom);
        this.settings = RentalAppState.getInstance(getActivity());
        this.pollingScheduler = ChargePointsTaskDispatcher.getInstance(this.getActivity());
        this.markers = new ArrayList<>();
        this.locationProvider = new MapLocationFinder(getActivity());
        this.locationProvider.setListener(this);
        this.locationUpdater = new LoadingDialog(getActivity());
        this.sessionReceiver = new SessionReceiver();
        // An existing map fragment is looked up in this fragment's manager; when none is found, a
        // new SupportMapFragment is added to map_ll through the child fragment manager.
        if(getFragmentManager()!=null)
        this.mapFragment = (SupportMapFragment)  getFragmentManager().findFragmentById(R.id.mapfragment);
        if (this.mapFragment == null) {
            this.mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.map_ll, this.mapFragment, "MAPS_CORPORATE");
            fragmentTransaction.commit();
        }

        this.chargePointDetailPop = (LinearLayout) this.rootView.findViewById(R.id.chargepoint_detail_pop_fragment);
        chargePointDetailPop.setOnTouchListener(new ScrollTouchListener(this));
        this.detailLayout = (LinearLayout) this.rootView.findViewById(R.id.chargepoint_detail);
        this.statusValue = (TextView) this.rootView.findViewById(R.id.stato_colonnina_value);
        this.closeImage = (ImageView) this.rootView.findViewById(R.id.chargepoint_detail_header_close);
        closeImage.setOnClickListener(new DetailCloseClickListener(this));
        // An observer from an earlier onCreateView is removed before a new ViewModelObserver is
        // added, so repeated view creation keeps a single observer registered.
        if (this.preferences != null) {
            this.preferences.deleteObserver(this.preferencesObserver);
        }
        this.preferences = RentalAppState.getCarsharingManager(getActivity());
        this.preferencesObserver = new ViewModelObserver(this);
        preferences.addObserver(preferencesObserver);
        this.searchLayout = (LinearLayout) this.rootView.findViewById(R.id.search_layout_map);
        this.settingsButton = (ImageButton) this.rootView.findViewById(R.id.map_button_settings);
        this.searchText = (EditText) this.rootView.findViewById(R.id.search_text);
        this.refreshButton = (ImageButton) this.rootView.findViewById(R.id.map_button_refresh);
        this.refreshButton.setOnClickListener(new RetryClickListener(this));
        // Refresh starts disabled; ChargePointsReceiver and MapDataReceiver enable it again when
        // their requests end.
        this.refreshButton.setEnabled(false);
        this.searchText.setOnEditorActionListener(new SearchSubmitListener(this));
        this.searchText.addTextChangedListener(new SearchTextWatcher(this));
        SearchFocusListener listenerFocusChanged = new SearchFocusListener();
        this.searchText.setOnFocusChangeListener(listenerFocusChanged);

        this.myLocationButton = (ImageButton) this.rootView.findViewById(R.id.map_button_mylocation);
        this.myLocationButton.setEnabled(true);
        this.myLocationButton.setOnClickListener(new LocationPermissionClickListener(this));
        ImageButton searchLocation = (ImageButton) this.rootView.findViewById(R.id.search_edit);
        searchLocation.setOnClickListener(new SearchButtonClickListener(this));
        this.searchCancelButton = (ImageButton) this.rootView.findViewById(R.id.search_cancel);
        this.searchCancelButton.setVisibility(View.INVISIBLE);
        this.searchCancelButton.setOnClickListener(new ClearSearchClickListener(this));
        this.settingsButton.setOnClickListener(new SettingsClickListener(this));
        ImageButton zoomInButton = (ImageButton) this.rootView.findViewById(R.id.map_button_zoom_in);
        zoomInButton.setOnClickListener(new ZoomInClickListener(this));
        ImageButton zoomOutButton = (ImageButton) this.rootView.findViewById(R.id.map_button_zoom_out);
        zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));
        // setupDetailViews uses settingsButton, which is found above.
        setupDetailViews();
        this.directChargeButton = (Button) this.rootView.findViewById(R.id.direct_ricarica_map_button);
        this.directChargeButton.setEnabled(true);
        this.directChargeButton.setOnClickListener(new StartChargingClickListener(this));
        // Preferences are loaded before the first rental-state request.
        settings.loadPreferences();
        registerStatusReceiver();
        return this.rootView;
    }



    /**
     * Every path returns true, including ids not listed, so no selection is passed on. Logout
     * clears the task and restarts at SplashActivity; the SOS item sends no analytics event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent in;
        switch (item.getItemId()) {
            case R.id.action_account:
                startActivity(new Intent(this.getActivity(), AccountActivity.class));
                AnalyticsUtil.getInstance().trackEvent("M", "A1");
                return true;
            case R.id.action_faq:
                in = new Intent(this.getActivity(), FaqActivity.class);
                startActivity(in);
                AnalyticsUtil.getInstance().trackEvent("M", "F1");
                return true;
            case R.id.action_logout:
                AuthService.getInstance(getActivity()).logout();
                Intent intent = new Intent(this.getActivity(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AnalyticsUtil.getInstance().trackEvent("M", "L1");
                return true;

            case R.id.action_sos:
                in = new Intent(this.getActivity(), RoadAssistanceActivity.class);
                startActivity(in);
                return true;

            case R.id.action_tour:
                in = new Intent(this.getActivity(), QuickTourActivity.class);
                startActivity(in);
                AnalyticsUtil.getInstance().trackEvent("M", "T1");
                return true;
        }
        return true;
    }

    /**
     * The dialog is built on getActivity(), while the given activity goes to
     * OpenAppSettingsClickListener for the Yes button.
     */
    void showPermissionDialog(Activity activity) {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
        Resources res = getResources();
        String message = res.getString(R.string.gps_message_permission);
        customAlertDialog.setTitle(res.getString(R.string.gps_title_permission));
        customAlertDialog.setMessage(message); customAlertDialog.setNegativeButton(R.string.segnalazione_label_no, new DismissDialogClickListener(this, customAlertDialog));
        customAlertDialog.setPositiveButton(R.string.segnalazione_label_yes, new OpenAppSettingsClickListener(this, customAlertDialog, activity));
        customAlertDialog.show();
    }

    /**
     * Hides the keyboard first, only logging any error, then geocodes the text in the default
     * locale with up to five results and uses only the first. The camera jumps there at zoom 15
     * and then animates to 17 over 1000 ms. No result or an IOException shows a toast with the
     * searched text; empty text does nothing.
     */
    public void searchLocation(View v) {

        View focused;
        InputMethodManager in;

        try {
            if (this.getActivity() != null) {
                focused = this.getActivity().getCurrentFocus();
                if (focused != null) {
                    in = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (in != null) {
                        in.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
        catch(Exception ex){
            DebugLog.error("***", ex.getMessage());
        }

        String location = "";
        if (this.searchText.getText().length() > 0) {
            location = location + this.searchText.getText();
        }
        if (location.length() > 0) {
            Geocoder gc = new Geocoder(getActivity(), Locale.getDefault());
            try {
                List<Address> addresses = gc.getFromLocationName(location, 5); // get the found Address Objects
                if (addresses.size() > 0) {
                    Double lat = addresses.get(0).getLatitude();
                    Double lon = addresses.get(0).getLongitude();
                    DebugLog.debug("lat-long", "" + lat + "......." + lon);
                    LatLng markerq = new LatLng(lat, lon);
                    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(markerq, 15.0f));
                    map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(17.0f), 1000, null);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.search_no_result) + " " + location, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                DebugLog.error("***",e.getMessage());
                Toast.makeText(getActivity(), getResources().getString(R.string.search_no_result) + " " + location, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Status "BUSY" colors the text red and disables the start button; any other status uses the
     * main color and enables it. Needs an attached activity for the colors.
     */
    void showChargePoint(ChargePoint point) {
        this.selectedChargePoint = point;
        this.statusText.setText(ChargerStatus.getStatusText(point.getStatus(), this.getActivity()));
        if (point.getStatus().equals("BUSY")) {
            this.statusText.setTextColor(this.getActivity().getResources().getColor(R.color.red_busy));
            this.startChargingButton.setEnabled(false);
        } else {
            this.statusText.setTextColor(this.getActivity().getResources().getColor(R.color.main_color));
            this.startChargingButton.setEnabled(true);
        }
        this.addressText.setText(point.getAddress());
        showChargingDetail();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_map_menu, menu);
    }


    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

    }


    /**
     * Positions whose target is exactly 0,0 are ignored. Below minZoom the camera animates back at
     * the same target, e.g. minZoom 10 and a pinch to 8.5 returns to 10; otherwise the change goes
     * to vehicleCluster when it exists.
     */
    @Override
    public void onCameraChange(CameraPosition pos) {
        if ((map.getCameraPosition().target.latitude != 0.0 || map.getCameraPosition().target.longitude != 0.0)) {

            if (pos.zoom < minZoom) {
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, minZoom));
            } else {
                if (vehicleCluster != null) {
                    vehicleCluster.onCameraChange(pos);
                }
            }

        }
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onLocation(final Location location) {
        // The permission check runs before any work, so fixes arriving without both permissions
        // are dropped.
        if (PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                // The UI update runs on the main thread; a failure such as a detached fragment
                // with a null activity is logged and does not stop the centering below.
                getActivity().runOnUiThread(new LocationUpdateRunnable(this, location));
            } catch (Exception ex) {
                DebugLog.error("***", ex.getMessage());
            }
            // Center the map only on the first location fix.
            if (!this.locationRequested) {
                // locationStrategy is assigned in onResume and onStart. Centering here uses 10000, while
                // enableMyLocation uses 1000.
                this.locationStrategy.zoomToLocation(this.map, this.locationProvider.getLastLocation(), 10000);
                this.locationRequested = true;
            }
        }
    }

    /**
     * Both buttons share the given listener.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }

    /**
     * Only the cluster manager receives the point; when clusterManager is null nothing is added,
     * and each added point triggers a re-cluster.
     */
    private void addMarker(ChargePoint point) {
        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
        markerOptions.position(new LatLng(point.getLocationLatitude(), point.getLocationLongitude()));
        markerOptions.title(point.getDescription());
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.colonnina));
        if (this.clusterManager != null) {
            clusterManager.addItem(point);
            clusterManager.cluster();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Hides the soft keyboard when the search field loses focus; focus changes on other views are
     * ignored, and getContext must be non-null.
     */
    private class SearchFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v.getId() == R.id.search_text) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }
}
