/*
 * Hosts the main screen: a navigation drawer beside a content area, R.id.map_ll, that holds the
 * map, the booking calendar, or the running booking or rental. onCreate reads the launch extras
 * and the session's rental state, sets up the drawer, and registers an observer on the carsharing
 * manager; onDestroy removes that observer. Account, profile, FAQ, tariffs, archive and
 * charges-list actions do not open their screen straight away. They store a label in
 * communityTitle and call showErrorAlert, whose rental-state fetch answers in ErrorDialog; that
 * receiver updates the session, then openPendingAction maps the label to a screen. Booking screen
 * 0 reads the booking asynchronously, and BookingReceiver shows it.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.calendar.CalendarFragment;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ListaRicaricheActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ListaRicaricheColonnineActivity;
import com.lorsalia.whitelabel.carsharing.activity.drawer.NavigationDrawerFragment;
import com.lorsalia.whitelabel.carsharing.fragments.ActiveBookingFragment;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;
import com.lorsalia.whitelabel.carsharing.fragments.map.ChargingMapFragment;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.PollerBooking;
import com.lorsalia.whitelabel.carsharing.model.b2c_model.B2C_MapHandler;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePointUsage;
import com.lorsalia.whitelabel.carsharing.service.AuthService;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.BookingDetailTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * Main screen: the navigation drawer and the map. Extras: START_VIEW (0 map, 9 after a finished
 * rental), REFRESH_MAP (reload the map data), BIKE_RENTED (a bike was just rented).
 */
public class DrawerActivity extends BaseCarsharingActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, CalendarFragment.CalendarDismissListener {

    /**
     * Drawer fragment that onCreate finds in the layout; onCreatePanelMenu asks it whether the
     * drawer is open.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Label of the drawer action to open once the rental-state fetch answers (set before
     * showErrorAlert, read by ErrorDialog.handleResponse).
     */
    String communityTitle;

    /**
     * Receiver of the latest rental-state fetch; showErrorAlert unregisters a still-registered one
     * before replacing it, so only the newest answer can open an action.
     */
    private ErrorDialog dialog;

    /**
     * Copied from the BIKE_RENTED extra, false when absent, and passed as IS_BIKE_RENTED to every
     * BookingMapFragment that showMap creates.
     */
    private boolean bikeRented;

    /**
     * Observer that onCreate registers on the carsharing manager with the session's drawer items;
     * it is kept so onDestroy can remove the same instance.
     */
    private ArchiveLabelObserver archiveLabelObserver;

    /** The rental state this screen opened in was PICKUP (as restartInPickupState leaves it): it shows the running rental. */
    private boolean openedInPickup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        Intent launch = getIntent();
        bikeRented = launch.getBooleanExtra("BIKE_RENTED", false);
        // After a finished rental (START_VIEW 9) or on request the map data is loaded again.
        if (launch.getIntExtra("START_VIEW", 0) == 9 || launch.hasExtra("REFRESH_MAP")) {
            carsharingSession.setRefreshRequired(true);
        }

        // This is read before anything here can change the state. restartInPickupState sets PICKUP
        // before starting the new instance, so that instance sees PICKUP at this point, and its
        // onPickupStarted shows the rental instead of posting the refresh task.
        openedInPickup = carsharingSession.getRentalState() == RentalAppState.RentalState.PICKUP;
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // getDrawerItems must return an ArrayList at run time, or this cast throws
        // ClassCastException.
        archiveLabelObserver = new ArchiveLabelObserver(this, (ArrayList) carsharingSession.getDrawerItems());
        RentalAppState.getCarsharingManager(this).addObserver(archiveLabelObserver);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                carsharingSession.getDrawerItems(), carsharingSession.isOffline(), false);
        // taps on the open drawer stay there and do not reach the map below
        findViewById(R.id.navigation_drawer).setOnClickListener(new NoOpClickListener());
    }

    @Override
    protected void onDestroy() {
        // Removes the observer added in onCreate so the manager stops notifying one bound to this
        // finished activity; the field is then nulled, so a repeated call does nothing.
        if (archiveLabelObserver != null) {
            RentalAppState.getCarsharingManager(this).deleteObserver(archiveLabelObserver);
            archiveLabelObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_map_menu, menu);
        return true;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // The options menu is not built while the drawer is open; the && short-circuits, so
        // super.onCreatePanelMenu is not even called then.
        return !mNavigationDrawerFragment.isDrawerOpen() && super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Account, profile and FAQ only record their label and wait for the rental-state answer,
        // which openPendingAction then acts on; every other handled item starts its screen
        // directly.
        switch (item.getItemId()) {
            case R.id.action_account:
                communityTitle = getResources().getString(R.string.action_account);
                showErrorAlert();
                return true;
            case R.id.action_profile:
                communityTitle = getResources().getString(R.string.action_profile);
                showErrorAlert();
                return true;
            case R.id.action_faq:
                communityTitle = getResources().getString(R.string.action_faq);
                showErrorAlert();
                return true;
            case R.id.action_logout:
                // After logout, SplashActivity starts with CLEAR_TASK and NEW_TASK, which drops
                // every activity of the task, this one included, so Back cannot return to the map.
                AuthService authService = AuthService.getInstance(this);
                authService.logout();
                intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AnalyticsUtil.getInstance().trackEvent("M", "L1");
                return true;
            case R.id.action_info:
                intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_tour:
                intent = new Intent(this, QuickTourActivity.class);
                startActivity(intent);
                AnalyticsUtil.getInstance().trackEvent("M", "T1");
                return true;
            case R.id.action_sos:
                intent = new Intent(this, RoadAssistanceActivity.class);
                startActivity(intent);
                return true;
            // screens of the menu: the cars on the map as a list, the finished charges, Fiat World
            case R.id.action_lista_veicoli:
                // The vehicle list travels as the "veicoli" extra, taken from B2C_MapHandler's
                // current map data at the moment of the tap.
                startActivity(new Intent(this, ListaVeicoliActivity.class)
                        .putExtra("veicoli", B2C_MapHandler.getInstance(this).getVehiclesList()));
                return true;
            case R.id.action_lista_ricariche:
                startActivity(new Intent(this, ListaRicaricheActivity.class));
                return true;
            case R.id.action_fiat_world:
                startActivity(new Intent(this, FiatWorldActivity.class));
                return true;
        }
        // Items with no case above fall through to the superclass, which decides whether they are
        // consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the rental state; its answer (ErrorDialog) opens the action named by communityTitle.
     */
    final void showErrorAlert() {
        // Unregistering the previous receiver first means that, if two fetches overlap, the
        // earlier answer no longer reaches a handler that would open an action.
        if (dialog != null && dialog.isRegistered()) {
            dialog.unregister(this);
        }
        // A new receiver on each call; the fetch below delivers its answer through the pending
        // intent this receiver supplies.
        dialog = new ErrorDialog(R.string.alert_error_title, R.string.errore_stato,
                new DrawerDialogDismissListener(this));
        dialog.setListener(getScreenTracker());
        PendingIntent responseIntent = dialog.getPendingIntent(this);
        // The chosen action is not started here. It runs only when ErrorDialog.handleResponse gets
        // the answer, and it uses whatever label communityTitle holds at that time.
        RentalService.getInstance(this).fetchRentalState(responseIntent);
    }

    /**
     * Compares communityTitle with the resource strings as they stand, not uppercased, to pick the
     * screen; a label that matches none of the branches opens nothing. It is called only from
     * ErrorDialog.handleResponse after a non-empty check, so communityTitle is not null here.
     */
    private void openPendingAction() {
        Intent intent;
        if (communityTitle.equals(getResources().getString(R.string.community_title))) {
            // Without client information in the session, the URL stays the empty string.
            String url = "";
            ClientInformation clientInfo = carsharingSession.getContextApp().getClientInformation();
            if (clientInfo != null) {
                url = clientInfo.getCommunityUrl();
            }
            Intent socialIntent;
            try {
                // Looks up the app whose package name is in url_facebook_katana. If it is
                // installed and enabled, the community URL is appended to url_facebook_web_modal;
                // if it is disabled, or not installed (NameNotFoundException), the plain URL is
                // opened.
                ApplicationInfo applInfo = getPackageManager().getApplicationInfo(getString(R.string.url_facebook_katana), 0);
                if (applInfo.enabled)
                    socialIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.url_facebook_web_modal) + url));
                else
                    socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } catch (PackageManager.NameNotFoundException e) {
                socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            startActivity(socialIntent);
        } else if (communityTitle.equals(getResources().getString(R.string.tariffe))) {
            startActivity(new Intent(this, TariffeActivity.class));
            AnalyticsUtil.getInstance().trackEvent("M", "TT");
        } else if (communityTitle.equals(getResources().getString(R.string.archive))) {
            startActivity(new Intent(this, ListaViaggiActivity.class));
            AnalyticsUtil.getInstance().trackEvent("B2", "B2");
        } else if (communityTitle.equals(getResources().getString(R.string.lista_ricariche))) {
            startActivity(new Intent(this, ListaRicaricheColonnineActivity.class));
        } else if (communityTitle.equals(getResources().getString(R.string.action_account))) {
            startActivity(new Intent(this, AccountActivity.class));
            AnalyticsUtil.getInstance().trackEvent("M", "A1");
        } else if (communityTitle.equals(getResources().getString(R.string.action_profile))) {
            startActivity(new Intent(this, SchedaProfiloActivity.class));
            AnalyticsUtil.getInstance().trackEvent("M", "P1");
        } else if (communityTitle.equals(getResources().getString(R.string.action_faq))) {
            startActivity(new Intent(this, FaqActivity.class));
            AnalyticsUtil.getInstance().trackEvent("M", "F1");
        }
    }

    /**
     * Shows the map in the content area: the charge points' map when the customer has chosen
     * charging, else the booking map (which reads the bike and offline state itself).
     */
    private void showMap() {
        // Calling equals on the resource string keeps a null electric usage harmless: equals(null)
        // is false, so an unset usage shows the booking map.
        if (getString(R.string.colonnine).equals(carsharingSession.getElectricUsage())) {
            // replace removes whatever map_ll held before, whether the calendar, a booking view or
            // an earlier map.
            getSupportFragmentManager().beginTransaction().replace(R.id.map_ll, new ChargingMapFragment()).commit();
            return;
        }
        BookingMapFragment mapFragment = new BookingMapFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("IS_BIKE_RENTED", bikeRented);
        mapFragment.setArguments(arguments);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map_ll, mapFragment);
        fragmentTransaction.commit();
    }

    /** Screens 3 (no rental running), 0 (bikes) and 999 (offline) are all the map's. */
    @Override
    public void showScreen(int position) {
        // The position is ignored; every screen routed here gets the same map.
        showMap();
    }

    /**
     * Booking screen 0 (a booking running or picked up): the running rental of the session's
     * booking, once the booking is read; 2: the booking calendar (the edit page of the session's
     * booking, if any).
     */
    @Override
    public void showBookingScreen(int position) {
        // Position 0 reads the session's booking through BookingDetailTask, and the fragment
        // appears later, in BookingReceiver.handleResponse. Any other position, not only 2, opens
        // the calendar.
        if (position == 0) {
            PendingIntent pendingIntent = new BookingReceiver().getPendingIntent(this);
            new BookingDetailTask(carsharingSession.getBookingId(), pendingIntent, this).doExecute();
            return;
        }
        CalendarFragment calendar = new CalendarFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("bookingId", carsharingSession.getBookingId());
        calendar.setArguments(arguments);
        // This activity is the calendar's dismiss listener, so closing the calendar calls
        // onDismiss, which puts the map back.
        calendar.setCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.map_ll, calendar).commit();
    }

    /** The calendar page has closed: the map again. */
    @Override
    public void onDismiss() {
        showMap();
    }

    /**
     * Switches the app to PICKUP and opens this screen again in a fresh task.
     */
    public void restartInPickupState() {
        Intent intentPickupDrawer = new Intent(this, DrawerActivity.class);
        intentPickupDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The state is set before startActivity so the new instance reads PICKUP into
        // openedInPickup. CLEAR_TASK with NEW_TASK removes this instance from the task.
        carsharingSession.setRentalState(RentalAppState.RentalState.PICKUP);
        startActivity(intentPickupDrawer);
    }

    /**
     * The server has the rental in PICKUP: opened in that state, this screen shows the running
     * rental; else restartInPickupState opens it again in that state.
     */
    @Override
    public void onPickupStarted() {
        if (!openedInPickup) {
            // In an instance not opened in PICKUP, the refresh task is posted to the UI thread and
            // nothing else is shown here.
            runOnUiThread(new DrawerRefreshTask(this));
            return;
        }
        // The rental view is built from the session's rental detail and server time and replaces
        // the content of map_ll.
        getSupportFragmentManager().beginTransaction().replace(R.id.map_ll,
                ActiveBookingFragment.newRentalInstance(carsharingSession.getRentalDetail(), carsharingSession.getServerTime())).commit();
    }

    @Override
    public void onItemSelected(int position) {
        Intent intent;

        // Outside the BOOKING_CAR view, one entry at index 3 of the drawer items is not shown.
        if (!carsharingSession.isBookingCar(carsharingSession.getActiveAppView())) {
            // Example: outside the BOOKING_CAR view, a tap on visible row 3 reads item 4 and row 5
            // reads item 6, while rows 0 to 2 keep their index; in that view positions map one to
            // one.
            if (position > 2) {
                position++;
            }
        }

        // Titles are compared with uppercased resource strings, so each entry is recognised by its
        // text rather than its index; a title matching no branch does nothing.
        String title = carsharingSession.getDrawerItems().get(position).getTitle();
        if (title.equals(getResources().getString(R.string.mydrive).toUpperCase())) {
            // Both usage entries store the new electric usage, then restart this activity in a
            // fresh task with START_VIEW 0; showMap in the new instance then picks the charging or
            // booking map from that usage.
            carsharingSession.setElectricUsage(getResources().getString(R.string.e_carsharing));
            intent = new Intent(this, DrawerActivity.class);
            intent.putExtra("START_VIEW", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (title.equals(getResources().getString(R.string.my_ricarica).toUpperCase())) {
            carsharingSession.setElectricUsage(getResources().getString(R.string.colonnine));
            intent = new Intent(this, DrawerActivity.class);
            intent.putExtra("START_VIEW", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (title.equals(getResources().getString(R.string.lista_ricariche).toUpperCase())) {
            // The charges list, archive and tariffs wait for the rental-state answer through
            // showErrorAlert before their screen opens.
            communityTitle = getResources().getString(R.string.lista_ricariche);
            showErrorAlert();
        } else if (title.equals(getResources().getString(R.string.bookinglist).toUpperCase())) {
            startActivity(new Intent(this, BookingListActivityV2.class));
            AnalyticsUtil.getInstance().trackEvent("B2", "B2");
        } else if (title.equals(getResources().getString(R.string.archive).toUpperCase())
                || title.equals("LISTA VIAGGI BICI")) {
            // The literal bike-trips title leads to the same archive label as the archive entry.
            communityTitle = getResources().getString(R.string.archive);
            showErrorAlert();
        } else if (title.equals(getResources().getString(R.string.roadassistance).toUpperCase())) {
            startActivity(new Intent(this, RoadAssistanceActivity.class));
            AnalyticsUtil.getInstance().trackEvent("M", "R1");
        } else if (title.equals(getResources().getString(R.string.tariffe).toUpperCase())) {
            communityTitle = getResources().getString(R.string.tariffe);
            showErrorAlert();
        } else if (title.equals(getResources().getString(R.string.community_title).toUpperCase())) {
            // The community entry asks for confirmation first.
            CustomAlertDialog alertDialog = new CustomAlertDialog(this);
            Resources res = getResources();
            alertDialog.setTitle(res.getString(R.string.facebook_title));
            alertDialog.setMessage(res.getString(R.string.facebook_message));
            alertDialog.setNegativeButton(R.string.segnalazione_label_no,
                    new DrawerCloseDialogListener(this, alertDialog));
            alertDialog.setPositiveButton(R.string.segnalazione_label_yes,
                    new DrawerCommunityClickListener(this, alertDialog));
            alertDialog.show();
        }
    }

    @Override
    protected String getScreenName() {
        return "mappa";
    }

    /** Answer of the booking read for booking screen 0. */
    private class BookingReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Unregisters first, so this receiver handles a single answer.
            unregister(context);
            // The booking read by BookingDetailTask arrives as the serializable "data" extra; its
            // data and the session's server time build the booking view in map_ll.
            PollerBooking booking = (PollerBooking) intent.getSerializableExtra("data");
            getSupportFragmentManager().beginTransaction().replace(R.id.map_ll,
                    ActiveBookingFragment.newBookingInstance(booking.getData(), carsharingSession.getServerTime())).commit();
        }
    }

    /**
     * Receiver of the rental-state fetch started by showErrorAlert.
     */
    private class ErrorDialog extends SimpleDialogReceiver {

        public ErrorDialog(int titleId, int messageId,
                           DialogInterface.OnClickListener okListener) {
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // The answer's "data" map updates the session state before any pending action opens,
            // so the screen that opens sees the updated state.
            Map data = (Map) intent.getSerializableExtra("data");
            carsharingSession.updateState(data);
            // TextUtils.isEmpty treats null and the empty string alike: with no label set, only
            // the state is updated.
            if (!TextUtils.isEmpty(communityTitle)) {
                openPendingAction();
            }
            // Unregisters after handling, so this receiver acts on one answer only.
            this.unregister(context);
        }
    }
}
