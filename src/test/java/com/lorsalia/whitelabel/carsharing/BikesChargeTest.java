/*
 * Drives the app under Robolectric through its bike and charging flows against the stub server
 * that AppTestSupport starts before each test, and checks both the screens and the server's JSON
 * data that the app's requests change. Some tests edit the server's data before logging in, which
 * decides the screen that follows the login. Each test walks from screen to screen by taking the
 * intent an activity started and building the target activity from it. Private helpers find the
 * map fragments among the drawer's fragments and read the app's private fields by reflection. Two
 * tests call restartProcess midway and relaunch, checking that the app recovers a running charge
 * or bike rental.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v7.widget.CardView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorsalia.whitelabel.carsharing.fragments.BikeDepositDetailFragment;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;
import com.lorsalia.whitelabel.carsharing.fragments.ToggleSettingsDialogFragment;
import com.lorsalia.whitelabel.carsharing.model.BikeRentDetails;
import com.lorsalia.whitelabel.carsharing.task.BikeBookingList;

import java.util.ArrayList;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.InserisciBarcodeColonnineActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.LandingPageActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ListaRicaricheActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.StatoRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraAvvioRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraTerminaRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ReadBarcodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.RicaricaSessionActivity;
import com.lorsalia.whitelabel.carsharing.fragments.map.ChargingMapFragment;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Bikes, the landing page, the charging map, charging a car; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BikesChargeTest extends AppTestSupport {

    /**
     * Polls instead of reading once because a screen is often started only after a background
     * request answers; the array carries the intent out of the lambda, and a start that never
     * comes fails through waitFor's fifteen-second timeout. Each call consumes the intent it
     * returns.
     */
    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Checks that the intent names the expected class before building it; setup runs the activity
     * through create, start and resume, so its views and listeners exist on return.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Returns null until the drawer has added the fragment, which is why callers only use it
     * inside waitFor conditions.
     */
    private static ChargingMapFragment chargingMap(DrawerActivity drawer) {
        for (Fragment fragment : drawer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChargingMapFragment) {
                return (ChargingMapFragment) fragment;
            }
        }
        return null;
    }

    /** A customer who charges for personal use only: after the login the main screen is the charge points' map. */
    private DrawerActivity chargingMapScreen() {
        // The server data is edited before logIn so that the login reads the changed company
        // settings.
        server.getData().getAsJsonObject("companySettings").getAsJsonObject("chargePoints").addProperty("carsharingUsage", false);
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // Waits for both the fragment and a chargePoints list of exactly two entries; the filter
        // test relies on that count when it expects two markers back.
        waitFor(() -> chargingMap(drawer) != null && ((List<?>) field(chargingMap(drawer), "chargePoints")).size() == 2);
        return drawer;
    }

    /**
     * Reads the server's live JSON, so it shows what the app's requests changed. Index 1 is the
     * session a test starts: the list already holds one entry, and the refusal test asserts its
     * size stays 1.
     */
    private JsonObject session(int index) {
        return server.getData().getAsJsonArray("chargeSessions").get(index).getAsJsonObject();
    }

    /** From the charging map's "start charging" button to the screen where the connector's code is typed. */
    private InserisciBarcodeColonnineActivity typingScreen(DrawerActivity drawer) {
        // The map's location finder must hold a fix before the start button is pressed, so the
        // test waits for getLastLocation to be non-null.
        locate(45.0705, 7.6865);
        waitFor(() -> ((com.lorsalia.whitelabel.carsharing.location.MapLocationFinder) field(chargingMap(drawer), "locationProvider")).getLastLocation() != null);
        // Drops intents left over from the login so that nextStarted returns the intro screen's
        // intent.
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.direct_ricarica_map_button).performClick();
        ProceduraAvvioRicaricaActivity intro = open(nextStarted(drawer), ProceduraAvvioRicaricaActivity.class);
        // Calls the confirm handler directly; the null stands for the clicked view, which the
        // handler is not given.
        intro.confermaProceduraAvvioRicarica(null);
        Intent scan = nextStarted(intro);
        // The camera scanner is never built; its intent is copied with setClass so the typing
        // screen receives the same extras the scanner would pass on.
        assertEquals(ReadBarcodeActivity.class.getName(), scan.getComponent().getClassName());
        // the scanner's "type the code" button hands the same extras on
        return open(new Intent(scan).setClass(intro, InserisciBarcodeColonnineActivity.class), InserisciBarcodeColonnineActivity.class);
    }

    /**
     * Starts a charge on connector CB-001-1, checks the server recorded it, relaunches the app to
     * see it resumed, then stops it.
     */
    @Test
    public void chargeACarFromTheChargingMapByTypingTheConnectorsCodeResumeItFromTheMapAndStopIt() throws Exception {
        DrawerActivity drawer = chargingMapScreen();
        InserisciBarcodeColonnineActivity input = typingScreen(drawer);
        ((EditText) input.findViewById(R.id.barcode_presa)).setText("CB-001-1");
        // As in the busy-connector test, a fix is simulated again after confirming and before
        // waiting for the next screen.
        input.onConfirmButtonClick(null);
        locate(45.0705, 7.6865);
        RicaricaSessionActivity charging = open(nextStarted(input), RicaricaSessionActivity.class);
        // The new session is appended after the existing one, hence index 1.
        assertEquals("ACTIVE", session(1).get("status").getAsString());
        assertEquals("CB-001-1", session(1).get("connectorCode").getAsString());
        // the session follows the charger: starting, then in progress
        waitFor(() -> ((TextView) charging.findViewById(R.id.statoricarica_value)).getText().toString()
                .equals(charging.getString(R.string.stato_ricarica_in_corso)));
        // The address comes from the charge point the session belongs to.
        assertEquals("Corso Vittorio Emanuele II 53, Torino",
                ((TextView) charging.findViewById(R.id.indirizzo_colonnina_value)).getText().toString());

        // the app started again: its charging map finds the running session and shows it again
        restartProcess();
        // restartProcess clears the singletons but keeps saved preferences, so the launch goes
        // straight to DrawerActivity without a login; open asserts that class.
        Activity splash = launch();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // The relaunched drawer starts the session screen by itself; nextStarted waits for that
        // start.
        DrawerActivity again = open(nextStarted(splash), DrawerActivity.class);
        Intent resumed = nextStarted(again);
        assertEquals(RicaricaSessionActivity.class.getName(), resumed.getComponent().getClassName());
        // The rebuilt RentalAppState must hold the same session id the server stores.
        assertEquals(session(1).get("sessionId").getAsInt(), RentalAppState.getInstance(again).getPersonalChargeSessionId());
        assertEquals("CB-001", ((com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint) resumed.getSerializableExtra("SELECTED_CP")).getChargeBoxId());

        // The stop is pressed on the session screen built before the restart, which is still alive
        // in this test.
        charging.findViewById(R.id.termina_ricarica_btn).performClick();
        ProceduraTerminaRicaricaActivity stop = open(nextStarted(charging), ProceduraTerminaRicaricaActivity.class);
        stop.confermaProceduraTerminaRicarica(null);
        waitFor(() -> stop.isFinishing());
        // After the stop is confirmed and its screen finishes, the server's session has moved to
        // the FINISHING phase.
        assertEquals("FINISHING", session(1).get("chargingPhase").getAsString());
        // the stopped session's screen, as a stop during a rental opens it, names no charge point: its route link opens nothing
        ActivityController<RicaricaSessionActivity> stopped = Robolectric.buildActivity(RicaricaSessionActivity.class,
                new Intent(stop, RicaricaSessionActivity.class).putExtra("TERMINATA", true)).setup();
        // With only the TERMINATA extra and no charge point, the route link must start no
        // activity, which the next assertion checks.
        stopped.get().findViewById(R.id.show_percorso_colonnina).performClick();
        assertNull(shadowOf(stopped.get()).getNextStartedActivity());
        // The screen must unregister its session-list receiver on its own before the controller
        // pauses it.
        waitFor(() -> !((AuthorityResponseReceiver) field(stopped.get(), "sessionListReceiver")).isRegistered());
        stopped.pause();
    }

    @Test
    public void aChargePointWithoutConnectorsStillLoads() {
        // Removes the connectors key from the second charge point; chargingMapScreen still waits
        // for two points, so that point must load anyway.
        server.getData().getAsJsonArray("chargePoints").get(1).getAsJsonObject().remove("connectors");
        chargingMapScreen();
    }

    /** The charge points' filter opens as it was saved, and its choice hides or shows the charge points. */
    @Test
    public void theChargePointsFilterOpensAsSavedAndItsChoiceHidesOrShowsThem() {
        DrawerActivity drawer = chargingMapScreen();
        // The map's own marker list is read, not a copy, so later size checks see each change the
        // filter makes.
        List<?> markers = (List<?>) field(field(chargingMap(drawer), "map"), "markers");
        waitFor(() -> markers.size() == 2);
        // First pass: the filter opens checked, the click on element 3 unchecks it and OK hides
        // the points, giving 0 markers. Second pass: it reopens unchecked, which shows that the
        // choice was saved, and the click brings both markers back.
        for (boolean shown : new boolean[] {true, false}) {
            drawer.findViewById(R.id.map_button_settings).performClick();
            ShadowLooper.idleMainLooper();
            ToggleSettingsDialogFragment filter = (ToggleSettingsDialogFragment) drawer.getFragmentManager().findFragmentByTag("DIALOG_SETTING");
            assertEquals(shown, field(filter, "checked"));
            filter.getView().findViewById(R.id.setting_elemento3).performClick();
            filter.getView().findViewById(R.id.btnOk).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(shown ? 0 : 2, markers.size());
        }
    }

    /**
     * Reads from the latest dialog only, so callers must make sure the dialog they want is the one
     * shown last.
     */
    private static String dialogText(int id) {
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aCodeOfNoConnectorIsRefusedOnThePhoneAndABusyConnectorByTheServer() {
        DrawerActivity drawer = chargingMapScreen();
        InserisciBarcodeColonnineActivity input = typingScreen(drawer);
        ((EditText) input.findViewById(R.id.barcode_presa)).setText("CB-009-1");
        input.onConfirmButtonClick(null);
        // A code that matches no connector is refused at once with no request, so the message is
        // asserted without waiting.
        assertEquals("Il barcode non corrisponde a quello della colonnina selezionata oppure non esiste", dialogText(R.id.custom_alert_message));
        clickDialogButton(R.id.custom_alert_positive);
        // the out-of-order point's connector: the charge does not start
        ((EditText) input.findViewById(R.id.barcode_presa)).setText("CB-002-1");
        input.onConfirmButtonClick(null);
        locate(45.0705, 7.6865);
        // A connector that does exist goes to the server; its error dialog appears only after the
        // reply, and a loading dialog may be the latest in the meantime, hence the wait on both
        // type and title.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
                && dialogText(R.id.custom_alert_title).equals("ERRORE AVVIO RICARICA"));
        // The refused start adds no session on the server and opens no session screen.
        assertEquals(1, server.getData().getAsJsonArray("chargeSessions").size());
        assertEquals(null, shadowOf(input).getNextStartedActivity());
    }

    @Test
    public void aCustomerWhoSharesCarsAndChargesChoosesOnTheLandingPageAfterTheLogin() {
        // the seeded company lets its customers both share cars and charge: the login leads to the landing page,
        // where AppTestSupport.logIn chooses car sharing
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // logIn chose car sharing on the landing page, and the app stored that choice as the
        // electric usage.
        assertEquals(drawer.getString(R.string.e_carsharing), RentalAppState.getInstance(drawer).getElectricUsage());
        // A separate landing page is built with no intent to check the other button on its own;
        // tapping it rewrites the stored usage and opens the drawer.
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        landing.findViewById(R.id.colonnineDiRicarica_button).performClick();
        assertEquals(drawer.getString(R.string.colonnine), RentalAppState.getInstance(drawer).getElectricUsage());
        assertEquals(DrawerActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    private static BookingMapFragment bookingMap(DrawerActivity drawer) {
        for (Fragment fragment : drawer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookingMapFragment) {
                return (BookingMapFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Matches markers by exact LatLng equality. The list is copied while its monitor is held and
     * the copy is scanned, so changes to the live list during the scan do not disturb the loop.
     */
    private static Marker markerAt(DrawerActivity drawer, double latitude, double longitude) {
        @SuppressWarnings("unchecked")
        List<Marker> markers = (List<Marker>) field(field(bookingMap(drawer), "map"), "markers");
        synchronized (markers) {
            for (Marker marker : new ArrayList<>(markers)) {
                if (marker.getPosition().equals(new LatLng(latitude, longitude))) {
                    return marker;
                }
            }
        }
        return null;
    }

    /** The user's bike rentals in the given state, as BikeBookingList reads them. */
    @SuppressWarnings("unchecked")
    private static List<BikeRentDetails> bikeRentals(String state) {
        // Asks the app's own task for the rentals. Its answer is a broadcast on an action unique
        // to the state, caught by a receiver registered here.
        Context app = RuntimeEnvironment.getApplication();
        Intent[] answer = new Intent[1];
        String action = "bike rentals " + state;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = intent;
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        // FLAG_MUTABLE lets the task fill the reply intent with its result extras before sending
        // it.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent(action).setPackage(app.getPackageName()),
                PendingIntent.FLAG_MUTABLE);
        new BikeBookingList(reply, app, state).doExecute();
        // waitFor idles the main looper, which is where the broadcast reaches the receiver.
        waitFor(() -> answer[0] != null);
        return (List<BikeRentDetails>) answer[0].getSerializableExtra("data");
    }

    @Test
    public void pickUpABikeAtALotOfTheMapAndItsRentalIsOpen() throws Exception {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> bookingMap(drawer) != null && field(bookingMap(drawer), "map") != null);
        locate(45.0705, 7.6865);
        drawer.findViewById(R.id.bookingBikeRadio).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> markerAt(drawer, 45.0712, 7.6857) != null && markerAt(drawer, 45.0548, 7.6862) != null);
        GoogleMap map = (GoogleMap) field(bookingMap(drawer), "map");
        // Valentino's lot, then Piazza Castello's: each shows its own panel
        BikeDepositDetailFragment panel = null;
        // Each row holds latitude, longitude and the lot number expected in the panel title,
        // stored as a double and cast to int, e.g. 202 gives "Deposito n. 202". The lot with 201
        // comes last, so panel ends up as its panel, the lot asserted as the pickup lot below.
        for (double[] lot : new double[][] {{45.0548, 7.6862, 202}, {45.0712, 7.6857, 201}}) {
            ((GoogleMap.OnMarkerClickListener) field(map, "onMarkerClickListener")).onMarkerClick(markerAt(drawer, lot[0], lot[1]));
            waitFor(() -> {
                BikeDepositDetailFragment shown = (BikeDepositDetailFragment) field(bookingMap(drawer), "bikeBookingFragment");
                return shown.isVisible() && ((TextView) shown.getView().findViewById(R.id.dragger_touch_car_pop))
                        .getText().toString().equals("Deposito n. " + (int) lot[2]);
            });
            panel = (BikeDepositDetailFragment) field(bookingMap(drawer), "bikeBookingFragment");
        }
        shadowOf(drawer).clearNextStartedActivities();
        // the second card holds "Bici 2"; the unlock asks first
        CardView card = panel.getView().findViewById(R.id.card_view2);
        // Tapping the card does not unlock at once: it shows a confirmation naming the bike.
        card.performClick();
        assertEquals(drawer.getString(R.string.sblocco_bicicletta) + " Bici 2",
                ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message)).getText().toString());
        // After confirming, the drawer restarts itself with BIKE_RENTED set and finishes.
        clickDialogButton(R.id.custom_alert_positive);
        Intent next = nextStarted(drawer);
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("BIKE_RENTED", false));
        assertTrue(drawer.isFinishing());

        // the bike has left the lot and the rental is open; the closed one stays in the closed list
        List<BikeRentDetails> open = bikeRentals("OPEN");
        assertEquals(1, open.size());
        assertEquals(2002, (int) open.get(0).getBike().getBikeId());
        assertEquals(Integer.valueOf(201), open.get(0).getPickupParkingLotId());
        // The first lot's bike list on the server is down to one entry, since the rented bike left
        // it.
        assertEquals(1, server.getData().getAsJsonArray("bikeParkingLots").get(0).getAsJsonObject().getAsJsonArray("bikes").size());
        List<BikeRentDetails> closed = bikeRentals("CLOSED");
        assertEquals(1, closed.size());
        assertEquals("Bici 4", closed.get(0).getBike().getName());

        // the app started again learns the open bike rental from the user's state
        restartProcess();
        launch();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // After the relaunch, polls until the rebuilt state holds the open rental's id for the
        // ONDEMAND_BIKE service; drawer serves only as the context.
        waitFor(() -> open.get(0).getRentalId() == RentalAppState.getInstance(drawer).getRentalIdForService("ONDEMAND_BIKE"));
    }

    @Test
    public void inTheBikeViewTheDrawerOpensTheBikeTrips() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> bookingMap(drawer) != null && field(bookingMap(drawer), "map") != null);
        drawer.findViewById(R.id.bookingBikeRadio).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(drawer).clearNextStartedActivities();
        // The home item opens the drawer, whose list is read next.
        assertTrue(shadowOf(drawer).clickMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
        android.widget.ListView list = drawer.findViewById(R.id.drawer_list);
        // Builds row 3 from the adapter to check its title, then clicks that position with id 3.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("LISTA VIAGGI BICI", ((TextView) row.findViewById(R.id.title)).getText().toString());
        list.performItemClick(row, 3, 3);
        assertEquals(com.lorsalia.whitelabel.carsharing.activity.ListaViaggiActivity.class.getName(), nextStarted(drawer).getComponent().getClassName());
    }

    @Test
    public void theMenusChargeListShowsTheUsersFinishedChargesAndAChargesStatus() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        shadowOf(drawer).clearNextStartedActivities();
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_lista_ricariche));
        ListaRicaricheActivity charges = open(nextStarted(drawer), ListaRicaricheActivity.class);
        android.widget.ListView list = charges.findViewById(R.id.listaricaricheExpandableListView);
        // Waits for the list's adapter to hold exactly one finished charge from the server.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(android.view.View.VISIBLE, list.getVisibility());
        // Lays out the rows, so getChildAt(0) returns a view to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking the charge opens its status screen.
        assertNotNull(open(nextStarted(charges), StatoRicaricaActivity.class));
    }
}
