/*
 * Shows the live state of one charging session at a charge point and keeps it current by polling
 * the backend. onCreate starts a ChargingViewsTask that asks for ACTIVE or TERMINATED sessions.
 * SessionListReceiver then picks the session whose connector code equals the auth token, stores
 * its id in carsharingSession, fills the cached text fields and hands over to polling through
 * schedulePoll. Each poll runs a ChargingViewsTask for that session id, and ChargingStatusReceiver
 * moves the screen through updateChargingState by the reported phase, rescheduling until FINISHED.
 * Menu and drawer entries that need the network first store a label in pendingAction2 and fetch
 * the rental state, and ErrorDialog opens that action when the answer arrives.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.MapsIntentFactory;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.ScheduledTimer;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.activity.AccountActivity;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.activity.BookingListActivityV2;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.FaqActivity;
import com.lorsalia.whitelabel.carsharing.activity.InfoActivity;
import com.lorsalia.whitelabel.carsharing.activity.ListaViaggiActivity;
import com.lorsalia.whitelabel.carsharing.activity.QuickTourActivity;
import com.lorsalia.whitelabel.carsharing.activity.RoadAssistanceActivity;
import com.lorsalia.whitelabel.carsharing.activity.SchedaProfiloActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.activity.TariffeActivity;
import com.lorsalia.whitelabel.carsharing.activity.bluetooth.CoperturaAssenteActivity;
import com.lorsalia.whitelabel.carsharing.activity.drawer.NavigationDrawerFragment;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.location.MapLocationFinder;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;
import com.lorsalia.whitelabel.carsharing.model.colonnine.Session;
import com.lorsalia.whitelabel.carsharing.service.AuthService;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.colonnine.ChargingViewsTask;
import com.lorsalia.whitelabel.carsharing.util.ChargerStatus;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * Of the callbacks overridden here, onItemSelected is the one with behaviour; showScreen,
 * showBookingScreen, onLocation, onError and onPickupStarted have empty bodies.
 */
public class RicaricaSessionActivity extends BaseCarsharingActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, LocationCallback {

    /**
     * Holds the same R.id.loader view as loaderImageView; this field is used to start and clear
     * the rotation, the other to swap in the completion icon.
     */
    private ImageView loaderView;
    /**
     * Attached to every rotation animation that startLoaderAnimation starts.
     */
    private Animation.AnimationListener animationListener;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Icons placed left of the terminate button text by updateChargingState: the map icon where
     * the button returns to the map, the rental icon where it leads to the active rental.
     */
    private Drawable mapIcon;
    private Drawable rentalIcon;

    /**
     * Label of the screen to open once the rental-state fetch from showAlertDialog returns;
     * openPendingAction matches it against string resources, and ErrorDialog skips it when null or
     * empty.
     */
    String pendingAction2;
    /**
     * Created in onCreate, and again by openRoute if still null; only its last location is read,
     * as the start point of a route.
     */
    private MapLocationFinder locationHelper;

    private SessionListReceiver sessionListReceiver;

    /**
     * Task for the first session-list request; each status poll builds its own ChargingViewsTask
     * in startPolling.
     */
    private ChargingViewsTask chargingViewsTask;
    /**
     * Last list received; a response without a data extra leaves it as it was, so the earlier list
     * is searched again.
     */
    private ArrayList<Session> sessions;
    /**
     * Comes from the SELECTED_CP extra; without that extra it stays null, the address stays null
     * and openRoute returns at once.
     */
    private ChargePoint chargePoint;
    private String chargePointAddress;

    /* charging values */
    private String connectorCode;
    /**
     * Display strings cached by SessionListReceiver and written again by bindViews, so the values
     * survive the view lookup that every onResume repeats.
     */
    private String statusText;
    private String startTime;
    private String suppliedPower;
    private String duration;

    /**
     * All view fields are null until bindViews first runs, and are looked up again on each call.
     */
    private TextView statusLabelView;
    private TextView statusValueView;
    private TextView addressValueView;
    private TextView startDateValueView;
    private TextView kwhValueView;
    private TextView durationValueView;
    private TextView notStartedLinkView;
    private TextView notEndedLinkView;
    private TextView showRouteLinkView;
    private TextView titleView;
    private RelativeLayout colonninaLayout;
    private LinearLayout frameLine;
    private LinearLayout valuesLayout;
    private Button terminateButton;

    /**
     * Set once the screen reaches the TERMINATA state.
     */
    boolean terminatedFlag = false;

    /**
     * Progress dialog created by startChargingTask; shown again on resume when polling restarts
     * and dismissed when a final state or an error arrives.
     */
    private LoadingDialog chargingMonitor;

    /**
     * Drives status polls: schedulePoll starts it only when idle, while the poll receiver
     * reschedules it in place with schedule.
     */
    private ScheduledTimer statusPoller;
    /**
     * Stays true until the first IN_PROGRESS poll response, which stops the timer, applies the
     * in-progress layout and restarts it at one minute; later IN_PROGRESS responses only refresh
     * the duration.
     */
    private boolean firstPoll = true;
    /**
     * Gates the switch to the AL TERMINE layout when a poll reports FINISHING; it starts out true.
     */
    private boolean finishingPending = true;

    /**
     * Receiver for the rental-state fetch in showAlertDialog, replaced on every call.
     */
    private ErrorDialog dialog;
    /**
     * Receiver for status-poll responses; built once in startPolling and reused by every later
     * poll.
     */
    private ChargingStatusReceiver errorDialog;
    private Drawable completeIcon;
    private ImageView loaderImageView;
    /**
     * Session on screen: set by the session-list response and overwritten by each poll response
     * that carries data.
     */
    private Session session;

    /**
     * True when the launching intent has the TERMINATA extra; it makes startChargingTask request
     * TERMINATED sessions and makes the finished state offer the active rental instead of the map.
     */
    boolean terminated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricarica_session);
        // The charge point is optional; the address field is filled only when the extra is there.
        if (getIntent().hasExtra("SELECTED_CP")) {
            chargePoint = (ChargePoint) getIntent().getSerializableExtra("SELECTED_CP");
            chargePointAddress = chargePoint.getAddress();
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                carsharingSession.getDrawerItems(), true, false);

        // Icons are loaded once here because updateChargingState may swap them onto the button
        // several times.
        mapIcon = getResources().getDrawable(R.drawable.map);
        rentalIcon = getResources().getDrawable(R.drawable.avvia_noleggio);
        completeIcon = getResources().getDrawable(R.drawable.charge_complete);

        loaderImageView = (ImageView) findViewById(R.id.loader);

        animationListener = new RicaricaSessionAnimationListener(this);
        loaderView = (ImageView) findViewById(R.id.loader);
        // Only the presence of the TERMINATA extra counts, not its value.
        if (getIntent() != null && getIntent().hasExtra("TERMINATA")) {
            terminated = true;
        }
        // Receiver and timer must exist before startChargingTask registers the receiver and before
        // any schedulePoll call reaches the timer.
        sessionListReceiver = new SessionListReceiver();
        statusPoller = new ScheduledTimer();

        // The loader spins from here until updateChargingState clears it on AL TERMINE or
        // TERMINATA.
        startLoaderAnimation();
        startChargingTask();

        // Location tracking starts here so openRoute can read a last known location later.
        initLocationHelper();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_map_menu, menu);

        return true;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Hides the options menu while the drawer is open; otherwise the base class decides.
        return !mNavigationDrawerFragment.isDrawerOpen() && super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.action_account:
                // Account, profile and FAQ share one flow: with network the label is remembered
                // and the rental state fetched, and the screen opens only from ErrorDialog's
                // response; without network the no-coverage screen opens instead.
                if (RentalAppState.isNetworkAvailable(this)) {
                    pendingAction2 = getResources().getString(R.string.action_account);
                    showAlertDialog();
                } else
                    showCoverageAbsent();
                return true;

            case R.id.action_profile:
                if (RentalAppState.isNetworkAvailable(this)) {
                    pendingAction2 = getResources().getString(R.string.action_profile);
                    showAlertDialog();
                } else
                    showCoverageAbsent();

                return true;
            case R.id.action_faq:
                if (RentalAppState.isNetworkAvailable(this)) {
                    pendingAction2 = getResources().getString(R.string.action_faq);
                    showAlertDialog();
                } else
                    showCoverageAbsent();
                return true;
            case R.id.action_logout:
                // After logout the splash screen starts in a new task that clears the current one,
                // so back navigation cannot return here.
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
        }
        // Items not handled above fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling halts whenever the activity leaves the foreground; onResume is the place it can
        // restart.
        stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are bound on every resume, before any poll response can touch them.
        bindViews();

        // The FINISHING and FINISHED branches of the poll receiver set vehicle-selected, so after
        // such a state the status is polled again one second after resume.
        if (carsharingSession.isVehicleSelected()) {
            chargingMonitor.showLoading();
            schedulePoll(1000);
        }
    }

    private void stopPolling() {

        DebugLog.debug("CarSharing", "stopPoll");

        if (statusPoller != null) {
            statusPoller.stop();
        }

    }

    final void startPolling() {
        Log.d("MYDEBUG","START POLLING...");
        // Built without an OK listener and kept for all later polls.
        if (errorDialog == null) {
            errorDialog = new ChargingStatusReceiver(R.string.alert_error_title,
                    R.string.alert_error_text, null);

        }

        // A registration left from an earlier poll is removed before a fresh pending intent is
        // taken from the same receiver.
        if (errorDialog.isRegistered()) {
            errorDialog.unregister(this);
        }

        // The error-code dictionary is handed over only when carsharingSession has one.
        if (carsharingSession.getErrorCodesDictionary() != null) {
            errorDialog.setErrorCodes(carsharingSession.getErrorCodesDictionary());
        }
        PendingIntent responseIntent = errorDialog.getPendingIntent(this);

        //poll status of the current charge session
        ChargingViewsTask checkState = new ChargingViewsTask(responseIntent, this, carsharingSession.getPersonalChargeSessionId());
        // The session id stored by SessionListReceiver selects what is polled; a new task is built
        // for every poll and run with doExecute.
        checkState.doExecute();


    }


    private void clearLoaderAnimation() {
        loaderView.clearAnimation();

    }

    final void restartActivity() {
        // Relaunches this screen with the current extras, so SELECTED_CP and TERMINATA carry over;
        // CLEAR_TOP drops activities above an existing instance.
        Intent intent = new Intent(this, RicaricaSessionActivity.class);
        intent.putExtras(getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openPendingAction() {
        Intent intent;
        // Called only when pendingAction2 is non-empty; each branch compares it with a string
        // resource, so the label must come from the same resource the drawer or menu used.
        if (pendingAction2.equals(getResources().getString(R.string.community_title))) {
            String url = "";
            // The community URL stays an empty string when there is no client information.
            ClientInformation clientInfo = carsharingSession.getContextApp().getClientInformation();
            if (clientInfo != null) {
                url = clientInfo.getCommunityUrl();
            }
            PackageManager packageManager = this.getPackageManager();
            Intent socialIntent = null;
            try {
                // If the package named by the url_facebook_katana resource is installed and
                // enabled, the URL is appended to the url_facebook_web_modal prefix; a disabled or
                // missing package opens the plain URL.
                ApplicationInfo applInfo = packageManager.getApplicationInfo(getString(R.string.url_facebook_katana), 0);
                if (applInfo.enabled)
                    socialIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.url_facebook_web_modal) + url));
                else
                    socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } catch (PackageManager.NameNotFoundException e) {
                socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            startActivity(socialIntent);
        } else if (pendingAction2.equals(getResources().getString(R.string.tariffe))) {
            Intent tariffIntent = new Intent(this, TariffeActivity.class);
            startActivity(tariffIntent);
            AnalyticsUtil.getInstance().trackEvent("M", "TT");
        } else
        if (pendingAction2.equals(getResources().getString(R.string.tariffe)+"_cinquet")) {

                // This label is the tariff label plus the _cinquet suffix and opens an external
                // web page in a browser instead of TariffeActivity.
                Intent tariffIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bip.piemonte.it/"));
                startActivity(tariffIntent);

        } else if (pendingAction2.equals(getResources().getString(R.string.archive))) {
            intent = new Intent(this, ListaViaggiActivity.class);
            startActivity(intent);
            AnalyticsUtil.getInstance().trackEvent("B2", "B2");
        } else if (pendingAction2.equals(getResources().getString(R.string.lista_ricariche))) {
            intent = new Intent(this, ListaRicaricheColonnineActivity.class);
            startActivity(intent);
        } else if (pendingAction2.equals(getResources().getString(R.string.action_account))) {
            intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            AnalyticsUtil.getInstance().trackEvent("M", "A1");
        } else if (pendingAction2.equals(getResources().getString(R.string.action_profile))) {
            intent = new Intent(this, SchedaProfiloActivity.class);
            startActivity(intent);
            AnalyticsUtil.getInstance().trackEvent("M", "P1");
        } else if (pendingAction2.equals(getResources().getString(R.string.action_faq))) {
            intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
            AnalyticsUtil.getInstance().trackEvent("M", "F1");
        }

    }

    /* --------- BACKEND COMMUNICATION ------------- */

    private void startChargingTask() {
        // A new loading dialog is made on each call, and onResume later reuses this same instance.
        chargingMonitor = new LoadingDialog(this);
        chargingMonitor.showLoading();
        // Any earlier registration is removed before a fresh pending intent is taken, as in
        // startPolling.
        if (sessionListReceiver.isRegistered()) {
            sessionListReceiver.unregister(this);
        }

        if (carsharingSession.getErrorCodesDictionary() != null) {
            sessionListReceiver.setErrorCodes(carsharingSession.getErrorCodesDictionary());
        }

        PendingIntent actionIntent = sessionListReceiver.getPendingIntent(this);

        // The TERMINATA extra switches the request from active to terminated sessions.
        if (!terminated) {
            chargingViewsTask = new ChargingViewsTask(actionIntent, this, "ACTIVE");
        }else {
            chargingViewsTask = new ChargingViewsTask(actionIntent, this, "TERMINATED");
        }
        // The pending intent the task was built with is passed to execute as well.
        chargingViewsTask.execute(actionIntent);

    }

    /* ----------------------- LOADER ANIMATION ------------------*/
    private void startLoaderAnimation() {
        AnimationUtils animation = new AnimationUtils();
        Animation rotationAnimation = animation.loadAnimation(
                this, R.anim.rotation);
        // The listener is set before the animation starts so it receives its start event.
        rotationAnimation.setAnimationListener(animationListener);
        loaderView.startAnimation(rotationAnimation);
    }

    /* ----------------------- LOCATION METHODS ------------------*/

    final void openRoute() {
        // With no charge point there is no destination, so nothing opens.
        if (chargePoint == null) {
            return;
        }
        // The helper is created here if onCreate's one is missing, so the last location below
        // reads from a valid helper.
        if (locationHelper == null) {
            initLocationHelper();
        }
        MapsIntentFactory intentFactory = new MapsIntentFactory();
        // The route runs from the helper's last known location to the charge point's latitude and
        // longitude.
        startActivity(intentFactory.buildNavigationIntent(locationHelper.getLastLocation().getLatitude(), locationHelper.getLastLocation().getLongitude(),
                chargePoint.getLocationLatitude(), chargePoint.getLocationLongitude()));
    }

    /* ----------------------- COVERAGE ABSENT STUFF ------------------*/

    private void showCoverageAbsent() {
        Intent intent;
        intent = new Intent(RicaricaSessionActivity.this, CoperturaAssenteActivity.class);
        startActivity(intent);
    }

    final void showAlertDialog() {
        // Instead of showing a dialog straight away, this requests the rental state; the
        // ErrorDialog receiver, built with the errore_stato message, gets the answer.
        RentalService rentalService = RentalService.getInstance(this);

        // An older receiver that is still registered is unregistered before the field is replaced.
        if (dialog != null) {
            if (dialog.isRegistered()) {
                dialog.unregister(this);
            }
        }

        dialog = new ErrorDialog(R.string.alert_error_title, R.string.errore_stato,
                new RicaricaSessionDialogListener(this));
        // screenTracker comes from the base activity and is set as the receiver's listener.
        dialog.setListener(screenTracker);

        PendingIntent responseIntent = dialog.getPendingIntent(this);

        rentalService.fetchRentalState(responseIntent);
    }

    /* ------------------------ VARIOUS METHODS ------------------------ */

    private void bindViews() {


        // Every call looks up all views anew and then writes the cached strings into them; before
        // the first session-list response those strings are null.
        statusLabelView = (TextView) findViewById(R.id.statoricarica_label);
        colonninaLayout = (RelativeLayout) findViewById(R.id.layout_colonnina);
        frameLine = (LinearLayout) findViewById(R.id.frame_line);
        valuesLayout = (LinearLayout) findViewById(R.id.layout_values);
        notStartedLinkView = (TextView) findViewById(R.id.ricarica_non_avviata_clicca_qui);
        notEndedLinkView = (TextView) findViewById(R.id.ricarica_non_terminata_clicca_qui);
        showRouteLinkView = (TextView) findViewById(R.id.show_percorso_colonnina);
        titleView = (TextView) findViewById(R.id.title_ricarica);

        statusValueView = (TextView) findViewById(R.id.statoricarica_value);
        addressValueView = (TextView) findViewById(R.id.indirizzo_colonnina_value);
        startDateValueView = (TextView) findViewById(R.id.data_inizio_value);
        kwhValueView = (TextView) findViewById(R.id.kwh_value);
        durationValueView = (TextView) findViewById(R.id.durata_value);
        terminateButton = (Button) findViewById(R.id.termina_ricarica_btn);

        // Both help links become highlighted clickable spans: the not-started text goes to
        // RicaricaSessionRefreshListener, the not-ended text to RicaricaSessionStopListener.
        SpanHelper.highlightText(notStartedLinkView, getResources().getString(R.string.errore_avvio_ricarica_clicca_qui),
                getResources().getColor(R.color.green_text), new RicaricaSessionRefreshListener(this));

        SpanHelper.highlightText(notEndedLinkView, getResources().getString(R.string.dropoff_charger_problems_premere_qui)
                , getResources().getColor(R.color.green_text), new RicaricaSessionStopListener(this));

        // OR-ing the underline flag keeps the paint flags already set on the link.
        showRouteLinkView.setPaintFlags(showRouteLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        showRouteLinkView.setOnClickListener(new RicaricaSessionRouteListener(this));

        statusValueView.setText(statusText);
        addressValueView.setText(chargePointAddress);
        startDateValueView.setText(startTime);
        kwhValueView.setText(suppliedPower);
        durationValueView.setText(duration);

        // What the terminate button does is left to SessionActionClickListener, whatever label
        // updateChargingState gives it.
        terminateButton.setOnClickListener(new SessionActionClickListener(this));
    }

    /* ----------------------- LOCATION METHODS ------------------*/

    private void initLocationHelper() {
        // This activity is registered as the listener, but its onLocation and onError are empty,
        // so only openRoute uses the helper.
        locationHelper = new MapLocationFinder(this);
        locationHelper.setListener(this);
        locationHelper.startLocating(this);
    }

    /* ----------------------- NAVIGATION DRAWER METHODS ------------------*/

    @Override
    public void showScreen(int position) {

    }

    @Override
    public void showBookingScreen(int position) {

    }

    public void restartInPickupState() {
        Intent intentPickupDrawer = new Intent(this, DrawerActivity.class);
        // The rental state is set to PICKUP before DrawerActivity starts in a fresh task that
        // clears this one.
        intentPickupDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        carsharingSession.setRentalState(RentalAppState.RentalState.PICKUP);
        startActivity(intentPickupDrawer);
    }


    /**
     * Applies one of three labels, IN_PROGRESS, AL TERMINE or TERMINATA; any other string leaves
     * the screen unchanged. Views must be bound, and IN_PROGRESS also needs session set.
     */
    private void updateChargingState(String chargingPhase) {
        switch (chargingPhase) {
            case "IN_PROGRESS":
                // Here the duration runs from the connector start event time, while the
                // session-list response measures it from the request start time.
                duration = DateUtils.elapsedSince(System.currentTimeMillis(), session.getConnectorStartEventTime());
                durationValueView.setText(duration);
                statusText = getResources().getString(R.string.stato_ricarica_in_corso);
                statusValueView.setText(statusText);
                notStartedLinkView.setVisibility(View.INVISIBLE);
                break;
            case "AL TERMINE":
                // AL TERMINE stops the loader, shows the completion icon, hides the details and
                // leaves only the not-ended link, with a disabled map button.
                clearLoaderAnimation();
                // The dismiss is guarded so a failure there does not stop the layout change below.
                try {
                    chargingMonitor.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loaderImageView.setImageDrawable(completeIcon);
                statusValueView.setText(getResources().getString(R.string.stato_ricarica_al_termine));
                titleView.setVisibility(View.INVISIBLE);
                notStartedLinkView.setVisibility(View.INVISIBLE);
                notEndedLinkView.setVisibility(View.VISIBLE);
                showRouteLinkView.setVisibility(View.GONE);
                colonninaLayout.setVisibility(View.GONE);
                frameLine.setVisibility(View.GONE);
                valuesLayout.setVisibility(View.GONE);
                terminateButton.setText(R.string.torna_in_mappa);
                terminateButton.setEnabled(false);
                terminateButton.setBackgroundColor(getResources().getColor(R.color.green_button_disabled));
                terminateButton.setCompoundDrawablesWithIntrinsicBounds(mapIcon, null, null, null);
                break;
            case "TERMINATA":
                // TERMINATA hides the details and both error links and enables the button, whose
                // label and icon depend on how the screen was launched.
                terminatedFlag = true;
                clearLoaderAnimation();
                try {
                    chargingMonitor.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loaderImageView.setImageDrawable(completeIcon);
                statusValueView.setVisibility(View.VISIBLE);
                statusValueView.setText(getResources().getString(R.string.stato_ricarica_terminata));
                titleView.setVisibility(View.INVISIBLE);
                notStartedLinkView.setVisibility(View.INVISIBLE);
                notEndedLinkView.setVisibility(View.GONE);
                showRouteLinkView.setVisibility(View.GONE);
                colonninaLayout.setVisibility(View.GONE);
                frameLine.setVisibility(View.GONE);
                valuesLayout.setVisibility(View.GONE);
                terminateButton.setEnabled(true);
                terminateButton.setBackgroundColor(getResources().getColor(R.color.green_button));
                // Launched with the TERMINATA extra, the button leads to the active rental;
                // otherwise it returns to the map.
                if (terminated) {
                    terminateButton.setText(R.string.vai_al_noleggio_attivo);
                    terminateButton.setCompoundDrawablesWithIntrinsicBounds(rentalIcon, null, null, null);
                } else {
                    terminateButton.setText(R.string.torna_in_mappa);
                    terminateButton.setCompoundDrawablesWithIntrinsicBounds(mapIcon, null, null, null);
                }
                break;
        }
    }

    @Override
    public void onLocation(Location location) {
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onPickupStarted() {
    }


    /* ---------------------  ALERT DIALOG RECEIVER --------------------*/

    private class ErrorDialog extends SimpleDialogReceiver {

        public ErrorDialog(int titleId, int messageId,
                           DialogInterface.OnClickListener okListener) {
            // okListener only dismisses, which a null button action does as well.
            super(titleId, messageId, null);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // The map in the data extra updates the session state first; the stored pending action
            // opens after that, then the receiver unregisters so each fetch is handled once.
            Map data = (Map) intent.getSerializableExtra("data");
            carsharingSession.updateState(data);
            if (!TextUtils.isEmpty(pendingAction2)) {
                openPendingAction();
            }
            this.unregister(context);
        }


    }

    private void schedulePoll(int millis) {
        // Only an idle timer is started; when a poll is already scheduled the call is dropped, so
        // the running delay is kept.
        if (statusPoller != null && !statusPoller.isRunning()) {
            statusPoller.startWithDelay(millis,
                    new SessionStartRunnable(this));
        }
    }

    /* ------------------ HandleResponse LISTENER ------------------- */

    private class ChargingStatusReceiver extends SimpleDialogReceiver {

        public ChargingStatusReceiver(int titleId, int messageId,
                                      View.OnClickListener okListener) {
            super(titleId, messageId, okListener);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // The message extra is translated and shown in an error dialog that leaves the
            // activity open.
            String errorMessage = intent.getExtras().getString("message");
            showErrorMessage(translate(errorMessage), false);
        }

        /**
         * Fixed six-second retry used for FINISHING and for any unrecognised phase.
         */
        public void scheduleNextPoll() {
            DebugLog.debug("CarSharing", "Schedulo il prossimo poll di stato ricarica");
            statusPoller.schedule(6000);

        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // A response with no data extra schedules nothing.
            if (intent.getSerializableExtra("data") != null) {
                try{
                    // The data extra may be one Session or a list of them; a failed cast falls
                    // back to the list's first element, and an empty list throws
                    // IndexOutOfBoundsException.
                    session = (Session) intent.getExtras().getSerializable("data");
                }
                catch (ClassCastException e){
                    ArrayList<Session> list = (ArrayList<Session>) intent.getExtras().getSerializable("data");
                    session = list.get(0);
                }

                Log.d("MYDEBUG", "ID SESSION: : " + session.getSessionId());
                Log.d("MYDEBUG", "CHARGING PHASE: : " + session.getChargingPhase());

                // IN_PROGRESS polls every minute, FINISHING and unknown phases every six seconds,
                // and FINISHED stops polling.
                if (session != null && session.getChargingPhase().equals("IN_PROGRESS")) {

                    if (firstPoll) {
                        //set firstpoll to false
                        firstPoll = false;
                        // The timer is stopped before schedulePoll because schedulePoll ignores a
                        // running timer; this moves the first short delay to a one-minute cycle.
                        stopPolling();
                        updateChargingState("IN_PROGRESS");
                        schedulePoll(60000);
                    } else {
                        //update duration every minute
                        duration = DateUtils.elapsedSince(System.currentTimeMillis(), session.getConnectorStartEventTime());
                        Log.d("MYDEBUG", "durata aggiornata : " + duration);
                        durationValueView.setText(duration);
                        statusPoller.schedule(60000);
                    }

                } else if (session != null && session.getChargingPhase().equals("FINISHING")) {

                    if (finishingPending) {
                        // Marking the vehicle selected makes the next onResume poll again after
                        // one second.
                        updateChargingState("AL TERMINE");
                        carsharingSession.setVehicleSelected(true);
                        carsharingSession.setLoginRequired(false);
                    }
                    scheduleNextPoll();

                } else if (session != null && session.getChargingPhase().equals("FINISHED")) {
                    // The timer stops before the final layout, so no more polls run while the
                    // activity stays in front.
                    stopPolling();
                    updateChargingState("TERMINATA");
                    carsharingSession.setVehicleSelected(true);
                    carsharingSession.setLoginRequired(false);

                } else {
                    scheduleNextPoll();
                }


            }
        }

    }

    private class SessionListReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            // A response without data keeps the earlier list, which is then searched again.
            if (intent.hasExtra("data")) {
                sessions = (ArrayList<Session>) intent.getExtras().getSerializable("data");
            }
            Session session = null;
            // The first session whose connector code equals the auth token is taken; later matches
            // are ignored, and an empty or null list leaves none.
            if (sessions != null && sessions.size() > 0) {
                for (Session s : sessions) {
                    if (s.getConnectorCode().equals(carsharingSession.getAuthToken())) {
                        session = s;
                        break;
                    }
                }
            }
            if (session != null) {
                Log.d("MYDEBUG", "session.getSuppliedPower(): " + session.getSuppliedPower());
                Log.d("MYDEBUG", "session.getRequestStartTime(): " + session.getRequestStartTime());
                Log.d("MYDEBUG", "session.getConnectorStartEventTime(): " + session.getConnectorStartEventTime());
                RicaricaSessionActivity.this.session = session;
                // Stored so startPolling can poll this session by id.
                carsharingSession.setPersonalChargeSessionId(session.getSessionId());
                connectorCode = session.getConnectorCode();
                // The status text is derived from the charging phase, and the branches below
                // compare it with string resources.
                statusText = ChargerStatus.getStatusText(session.getChargingPhase(), RicaricaSessionActivity.this);
                startTime = DateUtils.formatDateTime(session.getRequestStartTime());
                suppliedPower = session.getSuppliedPower() + " kWh";
                duration = DateUtils.elapsedSince(System.currentTimeMillis(), session.getRequestStartTime());
                // bindViews writes the cached strings first, so updateChargingState then changes
                // views that are already filled.
                bindViews();
                // In corso applies IN_PROGRESS and polls after a minute; terminata applies the
                // final state with no polling; in avvio polls after two seconds; al termine polls
                // after two seconds and applies AL TERMINE; any other text only shows the values.
                if (!(statusText.equals(RicaricaSessionActivity.this.getResources().getString(R.string.stato_ricarica_in_avvio)))
                        && !(statusText.equals(RicaricaSessionActivity.this.getResources().getString(R.string.stato_ricarica_al_termine)))) {
                    if (statusText.equals(RicaricaSessionActivity.this.getResources().getString(R.string.stato_ricarica_in_corso))) {

                        updateChargingState("IN_PROGRESS");
                        schedulePoll(60000);
                    } else if (statusText.equals(RicaricaSessionActivity.this.getResources().getString(R.string.stato_ricarica_terminata))) {
                        updateChargingState("TERMINATA");
                    }
                } else {
                    schedulePoll(2000);
                    if ((statusText.equals(RicaricaSessionActivity.this.getResources().getString(R.string.stato_ricarica_al_termine)))){
                        updateChargingState("AL TERMINE");
                    }

                }
                chargingMonitor.dismiss();
            } else {
                // With no matching session the error dialog is told to finish the activity.
                showErrorMessage("Nessuna ricarica in corso", true);
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            String errorMessage = intent.getExtras().getString("message");
            showErrorMessage(translate(errorMessage), false);

        }

    }

    private void showErrorMessage(String message, final boolean finishActivity) {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        Resources res = getResources();
        // Raw error codes are wrapped in the generic service message, so "ERROR CODE 12" is shown
        // as the generic text followed by " (ERROR CODE 12)".
        if (message.contains("ERROR CODE")) {
            message = getResources().getString(R.string.errore_servizio_generico) + " (" + message + ")";
        }
        alertDialog.setTitle(res.getString(R.string.alert_error_title));
        alertDialog.setMessage(message);

        alertDialog.setIconResources(R.drawable.close_color, -1, -1);
        alertDialog.setWideButtons(true);

        // finishActivity is passed on to DialogDismissClickListener together with the dialog.
        alertDialog.setPositiveButton(R.string.button_close, new DialogDismissClickListener(this, alertDialog, finishActivity));
        alertDialog.show();
        // Any error also hides the progress dialog, which may still be showing from
        // startChargingTask or onResume.
        chargingMonitor.dismiss();
    }

    @Override
    protected String getScreenName() {
        return "sessione ricarica";
    }

    @Override
    public void onItemSelected(int position) {
        Log.d("MYDEBUG", "onNavigationDrawerItemSelected " + position);
        Intent intent;

        // Outside the BOOKING_CAR view the booking list entry at index 3 of the drawer items is not
        // shown (DrawerToggle). Positions above 2 are shifted by one, so tapping row 3 opens item 4.
        if (!carsharingSession.isBookingCar(carsharingSession.getActiveAppView())) {
            if (position > 2) {
                position++;
            }
        }

        // Drawer titles are compared with the upper-cased string resources and the first match
        // wins; the mydrive and my_ricarica entries both restart DrawerActivity at view 0 in a
        // cleared task and differ only in the electric usage they store.
        if ((carsharingSession.getDrawerItems().get(position)).getTitle().equals(getResources().getString(R.string.mydrive).toUpperCase())) {
            carsharingSession.setElectricUsage(getResources().getString(R.string.e_carsharing));
            intent = new Intent(RicaricaSessionActivity.this, DrawerActivity.class);
            intent.putExtra("START_VIEW", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if ((carsharingSession.getDrawerItems().get(position)).getTitle().equals(getResources().getString(R.string.my_ricarica).toUpperCase())) {
            carsharingSession.setElectricUsage(getResources().getString(R.string.colonnine));
            intent = new Intent(RicaricaSessionActivity.this, DrawerActivity.class);
            intent.putExtra("START_VIEW", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if ((carsharingSession.getDrawerItems().get(position)).getTitle().equals(getResources().getString(R.string.lista_ricariche).toUpperCase())) {
            // Like the account entries, the charge list opens only after the rental-state fetch
            // returns, via pendingAction2.
            if (RentalAppState.isNetworkAvailable(this)) {
                pendingAction2 = getResources().getString(R.string.lista_ricariche);
                showAlertDialog();
            } else
                showCoverageAbsent();
        } else if ((carsharingSession.getDrawerItems().get(position)).getTitle().equals(getResources().getString(R.string.bookinglist).toUpperCase())) {
            // The booking list opens straight away, with no network check.
            intent = new Intent(this, BookingListActivityV2.class);
            startActivity(intent);
            AnalyticsUtil.getInstance().trackEvent("B2", "B2");
        } else if ((carsharingSession.getDrawerItems().get(position)).getTitle().equals(getResources().getString(R.string.archive).toUpperCase())) {
            if (RentalAppState.isNetworkAvailable(this)) {
                pendingAction2 = getResources().getString(R.string.archive);
                showAlertDialog();
            } else
                showCoverageAbsent();
        } else if ((carsharingSession.getDrawerItems().get(position)).getTitle().equals(getResources().getString(R.string.roadassistance).toUpperCase())) {
            intent = new Intent(this, RoadAssistanceActivity.class);
            startActivity(intent);
            AnalyticsUtil.getInstance().trackEvent("M", "R1");
        } else if ((carsharingSession.getDrawerItems().get(position)).getTitle().equals(getResources().getString(R.string.tariffe).toUpperCase())) {
            if (RentalAppState.isNetworkAvailable(this)) {
                pendingAction2 = getResources().getString(R.string.tariffe);
                showAlertDialog();
            } else
                showCoverageAbsent();
        } else if ((carsharingSession.getDrawerItems().get(position)).getTitle().equals(getResources().getString(R.string.community_title).toUpperCase())) {
            // The community entry asks for confirmation first; yes goes to
            // CommunityTitleClickListener, no to DialogCloseClickListener, and pendingAction2 is
            // not set here.
            if (RentalAppState.isNetworkAvailable(this)) {
                final CustomAlertDialog alertDialog = new CustomAlertDialog(this);
                String message = "";
                Resources res = getResources();
                message = res.getString(R.string.facebook_message);

                alertDialog.setTitle(res.getString(R.string.facebook_title));
                alertDialog.setMessage(message);
                alertDialog.setNegativeButton(
                        R.string.segnalazione_label_no,
                        new DialogCloseClickListener(this, alertDialog));

                alertDialog.setPositiveButton(
                        R.string.segnalazione_label_yes,
                        new CommunityTitleClickListener(this, alertDialog)
                );
                alertDialog.show();
            } else {
                showCoverageAbsent();
            }
        }
    }
}
