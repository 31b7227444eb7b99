/*
 * Robolectric tests of the main screen after login: the drawer list and the options menu, the
 * booking map with its notices, how near cars are clustered, the layer filter, address search and
 * the bike view. All of it is fed from StubServer data, which some tests edit before logging in.
 * The map and the map fragment are inspected by reflection through field(...), reading the map's
 * markers, polygons and stored click listener and the fragment's clusterer, user marker and
 * panels. Most tests begin with mainScreen, which waits for the past-due bill notice, and then
 * dismiss that notice; a tap is simulated by calling the map's marker click listener and idling
 * the main looper.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.ClusterManager;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.AccountActivity;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.FaqActivity;
import com.lorsalia.whitelabel.carsharing.activity.InfoActivity;
import com.lorsalia.whitelabel.carsharing.activity.QuickTourActivity;
import com.lorsalia.whitelabel.carsharing.activity.SchedaProfiloActivity;
import com.lorsalia.whitelabel.carsharing.activity.ListaViaggiActivity;
import com.lorsalia.whitelabel.carsharing.activity.RoadAssistanceActivity;
import com.lorsalia.whitelabel.carsharing.activity.TariffeActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ListaRicaricheColonnineActivity;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;
import com.lorsalia.whitelabel.carsharing.gcm.PushIntentService;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The drawer and its items, the map; and the rules the map rests on (clusters, the layer filter). */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    /** Logs in and waits until the server's vehicles are on the map and its notice (an unpaid bill) shows. */
    private DrawerActivity mainScreen() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // The conditions are tested in order, so the map and its markers are read only once the
        // fragment exists, and the notice only once the markers are there.
        waitFor(() -> mapFragment(drawer) != null && map(drawer) != null && !markers(drawer).isEmpty()
                && ShadowDialog.getLatestDialog().isShowing() && dialogText(R.id.custom_alert_title).equals("Fattura scaduta"));
        return drawer;
    }

    /**
     * Returns the first BookingMapFragment among the support fragments, or null before one is
     * attached.
     */
    private static BookingMapFragment mapFragment(DrawerActivity drawer) {
        for (Fragment fragment : drawer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookingMapFragment) {
                return (BookingMapFragment) fragment;
            }
        }
        return null;
    }

    private static GoogleMap map(DrawerActivity drawer) {
        // Reads the fragment's private map field, which is null until the map is ready.
        return (GoogleMap) field(mapFragment(drawer), "map");
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(DrawerActivity drawer) {
        // The map's own marker list is copied while holding its lock, so callers iterate a
        // snapshot that later map changes do not touch.
        List<Marker> markers = (List<Marker>) field(map(drawer), "markers");
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    /**
     * Finds a marker by title, which for a car marker is its plate; null while the car is inside a
     * cluster or out of the view.
     */
    private static Marker marker(DrawerActivity drawer, String title) {
        for (Marker marker : markers(drawer)) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private static Marker markerAt(DrawerActivity drawer, double latitude, double longitude) {
        for (Marker marker : markers(drawer)) {
            // LatLng equality is exact, so the coordinates must match the server's values digit
            // for digit.
            if (marker.getPosition().equals(new LatLng(latitude, longitude))) {
                return marker;
            }
        }
        return null;
    }

    /** The one marker on the map that stands for a cluster: no title and not at the user's place. */
    private static Marker clusterMarker(DrawerActivity drawer) {
        // The user's location marker has no title either, so it is excluded by identity.
        Marker user = ((UserLocationMarker) field(mapFragment(drawer), "userLocationMarker")).getMarker();
        Marker cluster = null;
        for (Marker marker : markers(drawer)) {
            if (marker.getTitle() == null && marker != user) {
                // Fails the test if a second untitled marker turns up.
                assertNull("one cluster", cluster);
                cluster = marker;
            }
        }
        return cluster;
    }

    /** What the map does with the user's tap: hands the marker to the listener the app set. */
    private static void tap(DrawerActivity drawer, Marker marker) {
        ((GoogleMap.OnMarkerClickListener) field(map(drawer), "onMarkerClickListener")).onMarkerClick(marker);
        // Runs the work the listener posted, such as opening a panel or moving the camera.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a text view in the most recent dialog; fails with a NullPointerException if no dialog
     * has been shown yet or if the id is not in it.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void mapShowsTheServersVehiclesLotsNoticeAndUserAndATapOpensTheVehiclePanel() {
        DrawerActivity drawer = mainScreen();
        // the unread past-due bill of users/self/notifications
        assertEquals("La fattura n. 2024/0042, di importo 37.50 €, è scaduta il 15/4/2024. Ti preghiamo di saldarla al più presto.",
                dialogText(R.id.custom_alert_message));
        // The notice's positive button dismisses it.
        clickDialogButton(R.id.custom_alert_positive);
        // OK marks it read on the server
        waitFor(() -> server.getData().getAsJsonArray("notifications").get(0).getAsJsonObject().get("read").getAsBoolean());
        // the shapes of the two available lots of users/self/parking_lots
        assertEquals(2, ((List<?>) field(map(drawer), "polygons")).size());

        // After the device position is set, the zoom wait shows that the map has moved to it.
        locate(45.0705, 7.6865);
        waitFor(() -> map(drawer).getCameraPosition().zoom > 10);
        Marker user = ((UserLocationMarker) field(mapFragment(drawer), "userLocationMarker")).getMarker();
        assertEquals(new LatLng(45.0705, 7.6865), user.getPosition());
        // around the user the four available cars of vehicles/availables lie close: their cluster's tap zooms in
        tap(drawer, clusterMarker(drawer));
        for (String plate : new String[] {"GA101AA", "GA102BB", "GA103CC", "GA104DD"}) {
            assertNotNull(plate, marker(drawer, plate));
        }
        assertNull(marker(drawer, "GA105EE"));

        tap(drawer, marker(drawer, "GA101AA"));
        // The vehicle panel is filled from the tapped car: plate, model name, the fuel label and
        // the fuel level as a percentage.
        View panel = drawer.findViewById(R.id.car_pop_fragment);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("GA101AA", ((TextView) drawer.findViewById(R.id.numero_targa_text_valore)).getText().toString());
        assertEquals("Fiat 500", ((TextView) drawer.findViewById(R.id.nome_veicolo)).getText().toString());
        assertEquals(drawer.getString(R.string.map_stato_carburante), ((TextView) drawer.findViewById(R.id.stato_carburante_text_view)).getText().toString());
        assertEquals("80%", ((TextView) drawer.findViewById(R.id.stato_carburante_text_valore)).getText().toString());

        // a car in a lot the user may not use opens its panel too, with its own lot's address
        map(drawer).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.079, 7.676), 17));
        Marker[] far = new Marker[1];
        // The marker is assigned inside the condition so the one found is kept for the tap.
        waitFor(() -> (far[0] = marker(drawer, "GA104DD")) != null);
        tap(drawer, far[0]);
        assertEquals("GA104DD", ((TextView) drawer.findViewById(R.id.numero_targa_text_valore)).getText().toString());
        assertEquals("Piazza XVIII Dicembre 8, Torino", ((TextView) drawer.findViewById(R.id.indirizzo_veicolo)).getText().toString());
    }

    /** A past-due bill whose due date the server leaves out still shows its number and amount. */
    @Test
    public void aPastDueBillWithoutItsDueDateStillShowsItsNotice() {
        // Removes the third parameter of the first notification, which holds the due date; the
        // expected text then has an empty gap where the date was.
        server.getData().getAsJsonArray("notifications").get(0).getAsJsonObject().getAsJsonArray("params").remove(2);
        mainScreen();
        assertEquals("La fattura n. 2024/0042, di importo 37.50 €, è scaduta il . Ti preghiamo di saldarla al più presto.",
                dialogText(R.id.custom_alert_message));
    }

    /** An insolvency notice pushed while the app is away shows when the map is back (giulia has one, unread). */
    @Test
    public void insolvencyNoticeShowsWhenTheMapIsBackAfterItsPush() {
        // she has accepted the terms and seen the tour before
        JsonObject settings = server.getData().getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonObject("settings");
        settings.addProperty("privacyAccepted", true);
        settings.addProperty("repeatTour", false);
        // Both settings are changed before login, so they apply to this login.
        DrawerActivity drawer = logIn("giulia.bianchi@example.com", "password2");
        waitFor(() -> mapFragment(drawer) != null && map(drawer) != null && !markers(drawer).isEmpty());
        // the user leaves the app: the system stops the main screen
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping the same activity by hand moves it to the background as the system
        // would, without creating a new one.
        system.callActivityOnPause(drawer);
        system.callActivityOnStop(drawer);
        // The push carries message type gcm and the code INSOLVENT in its extras.
        Intent push = new Intent(drawer, PushIntentService.class).putExtra("message_type", "gcm").putExtra("code", "INSOLVENT");
        // Runs the service's create and then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PushIntentService.class, push).create().startCommand(0, 1);
        // The push handling sets the personal-charge flag in RentalAppState; waiting for it
        // ensures the push was handled before the screen comes back.
        waitFor(() -> RentalAppState.getInstance(drawer).isPersonalChargeActive());
        // Restart, start and resume follow the lifecycle's order, bringing the same activity back
        // to the front.
        system.callActivityOnRestart(drawer);
        system.callActivityOnStart(drawer);
        system.callActivityOnResume(drawer);
        // the map's loading dialog may show before or after it
        Dialog notice = shownDialog(dialog -> dialog.findViewById(R.id.custom_alert_title) != null
                && ((TextView) dialog.findViewById(R.id.custom_alert_title)).getText().toString()
                        .equals(drawer.getString(R.string.alert_insolvent_title_notification)));
        // The found dialog must carry the insolvency message as well as its title.
        assertEquals(drawer.getString(R.string.alert_text_notification_insolvent_message),
                ((TextView) notice.findViewById(R.id.custom_alert_message)).getText().toString());
    }

    /** The bookable cars' view shows the station lots: the main screen names no booking's lot. */
    @Test
    public void bookingViewShowsTheStationLots() {
        DrawerActivity drawer = mainScreen();
        clickDialogButton(R.id.custom_alert_positive);
        RadioButton radio = drawer.findViewById(R.id.bookingCarRadio);
        // The button is both checked and clicked, so a listener on either the check change or the
        // click runs.
        radio.setChecked(true);
        radio.performClick();
        // The station lot at this point gets a marker once the booking view has loaded its lots.
        waitFor(() -> markerAt(drawer, 45.0325, 7.666) != null);
        // The marker's visible field is read, since a marker can exist on the map while hidden.
        assertTrue((Boolean) field(markerAt(drawer, 45.0325, 7.666), "visible"));
    }

    /** The next screen the app starts, waiting for the request some items make first. */
    private static Intent nextStarted(Activity from) {
        // Polls the activity's queue of started intents; each call removes the intent it returns,
        // so every screen is consumed only once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void drawerItemsOpenTheirScreensOrPage() {
        DrawerActivity drawer = mainScreen();
        // Cleared so that nextStarted sees only the screen of the item clicked, not those started
        // during login.
        shadowOf(drawer).clearNextStartedActivities();
        // the action bar's home button is the drawer's toggle (its slide needs drawing, which the test does not do)
        assertTrue(shadowOf(drawer).clickMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
        ListView list = drawer.findViewById(R.id.drawer_list);
        // the ONDEMAND_CAR view leaves out the booking list
        Class<?>[] screens = {DrawerActivity.class, DrawerActivity.class, ListaRicaricheColonnineActivity.class,
                ListaViaggiActivity.class, RoadAssistanceActivity.class, TariffeActivity.class, null};
        // The list must hold exactly one item per expected entry, seven here.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // The click passes the adapter's view for the position and the position as its id, as
            // a real list tap would.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // A null entry marks the item that asks in a dialog and then opens a web page instead
            // of an activity.
            if (screens[i] == null) {
                // the community asks first, then opens its page
                assertEquals(drawer.getString(R.string.facebook_title), dialogText(R.id.custom_alert_title));
                clickDialogButton(R.id.custom_alert_positive);
                Intent page = nextStarted(drawer);
                assertEquals(Intent.ACTION_VIEW, page.getAction());
                // The page address is the server's base URL followed by portal/community.
                assertEquals(server.getBaseUrl() + "portal/community", page.getDataString());
            } else {
                // The first two items stay on the main screen, so their started intent names
                // DrawerActivity itself.
                assertEquals(screens[i].getName(), nextStarted(drawer).getComponent().getClassName());
            }
        }
    }

    @Test
    public void optionsMenuItemsOpenTheirScreens() {
        DrawerActivity drawer = mainScreen();
        shadowOf(drawer).clearNextStartedActivities();
        // Menu items and expected screens are paired by index.
        int[] items = {R.id.action_sos, R.id.action_account, R.id.action_profile, R.id.action_tour, R.id.action_faq, R.id.action_info};
        Class<?>[] screens = {RoadAssistanceActivity.class, AccountActivity.class, SchedaProfiloActivity.class,
                QuickTourActivity.class, FaqActivity.class, InfoActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(drawer).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted(drawer).getComponent().getClassName());
        }
    }

    /**
     * Builds a Veicolo from JSON with a plate, the on-demand car type, a seat count and a
     * position; Gson's lenient parsing of fromJson accepts the unquoted names and single quotes.
     */
    private static Veicolo car(String plate, double latitude, double longitude) {
        return new Gson().fromJson("{plate:'" + plate + "',serviceType:'ONDEMAND_CAR',vehicleModel:{numberOfSeats:4},"
                + "currentVehicleStatus:{latitude:" + latitude + ",longitude:" + longitude + "}}", Veicolo.class);
    }

    @Test
    public void nearCarsClusterFromThreeOnAndSplitWhenZoomedIn() {
        DrawerActivity drawer = mainScreen();
        GoogleMap map = map(drawer);
        @SuppressWarnings("unchecked")
        ClusterManager<Veicolo> cars = (ClusterManager<Veicolo>) field(mapFragment(drawer), "vehicleClusterer");
        // The camera is fixed at zoom 14, so which cars cluster does not depend on where login
        // left the map.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.07, 7.686), 14));
        ShadowLooper.idleMainLooper();
        // The server's cars are replaced by the test's own.
        cars.clearItems();
        cars.addItem(car("A", 45.0700, 7.6860));
        // A and B lie about 30 m apart: 0.0002 degrees of latitude is roughly 22 m and 0.0003
        // degrees of longitude at 45 degrees north roughly 24 m.
        cars.addItem(car("B", 45.0702, 7.6863));
        // Two near cars are not enough to form a cluster, so each keeps its own marker.
        cars.cluster();
        // two near cars stay two markers
        assertNotNull(marker(drawer, "A"));
        assertNotNull(marker(drawer, "B"));
        cars.addItem(car("C", 45.0698, 7.6858));
        // D lies about 1.3 km north-west of the others, so it stays outside their cluster.
        cars.addItem(car("D", 45.0790, 7.6760));
        cars.cluster();
        // three make one cluster; the far one stays alone
        assertNull(marker(drawer, "A"));
        assertNull(marker(drawer, "C"));
        assertNotNull(marker(drawer, "D"));
        // One marker stands for the cluster of A, B and C, and one for D.
        assertEquals(2, markers(drawer).size());
        // the app's zoom-in button, until the three lie apart on the screen
        for (int i = 0; i < 4; i++) {
            // Four clicks from zoom 14 are enough here to separate cars some 30 m apart.
            drawer.findViewById(R.id.map_button_zoom_in).performClick();
            ShadowLooper.idleMainLooper();
        }
        for (String plate : new String[] {"A", "B", "C", "D"}) {
            assertNotNull(plate, marker(drawer, plate));
        }
    }

    @Test
    public void layerFilterHidesTheCarsAndKeepsTheLotShapes() {
        // the customer who both shares cars and charges chose car sharing on the landing page: no stations here
        DrawerActivity drawer = mainScreen();
        clickDialogButton(R.id.custom_alert_positive);
        waitFor(() -> mapFragment(drawer) != null && map(drawer) != null && !markers(drawer).isEmpty());
        locate(45.0705, 7.6865);
        waitFor(() -> clusterMarker(drawer) != null);
        assertTrue(((List<?>) field(mapFragment(drawer), "chargingStations")).isEmpty());

        drawer.findViewById(R.id.map_button_settings).performClick();
        ShadowLooper.idleMainLooper();
        // The filter is a platform fragment, so it is found through getFragmentManager rather than
        // the support manager.
        View filter = drawer.getFragmentManager().findFragmentByTag("DIALOG_SETTINGS").getView();
        // The first element counts the cars now available, four here.
        assertEquals("4 veicoli disponibili", ((TextView) filter.findViewById(R.id.quantita_elemento1)).getText().toString());
        // Toggling the first element and confirming hides the cars, so no cluster marker remains.
        filter.findViewById(R.id.setting_elemento1).performClick();
        filter.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(clusterMarker(drawer));
        // the lots' shapes stay
        assertEquals(2, ((List<?>) field(map(drawer), "polygons")).size());
    }

    /** The phone's geocoder, which knows one square of Turin. */
    @Implements(Geocoder.class)
    public static class TurinGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (name.equals("Piazza Castello, Torino")) {
                Address address = new Address(Locale.ITALY);
                address.setLatitude(45.0712);
                address.setLongitude(7.6857);
                found.add(address);
            }
            return found;
        }
    }

    @Test
    @Config(shadows = TurinGeocoder.class)
    public void addressSearchMovesTheMapToTheAddress() {
        DrawerActivity drawer = mainScreen();
        clickDialogButton(R.id.custom_alert_positive);
        ((TextView) drawer.findViewById(R.id.search_text)).setText("Piazza Castello, Torino");
        // Clicking search_edit starts the lookup of the text typed into search_text.
        drawer.findViewById(R.id.search_edit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(45.0712, 7.6857), map(drawer).getCameraPosition().target);
        // The camera must centre on the geocoded point at exactly zoom 17.
        assertEquals(17f, map(drawer).getCameraPosition().zoom, 0f);
    }

    @Test
    public void bikeViewShowsTheBikeLotsAndATapOpensTheLotsPanel() {
        // the company offers bikes as well
        JsonArray views = server.getData().getAsJsonObject("companySettings").getAsJsonArray("views");
        // The first view is copied whole, so the bike view gets the same settings under its own
        // name.
        JsonObject bikes = views.get(0).getAsJsonObject().deepCopy();
        bikes.addProperty("name", "ONDEMAND_BIKE");
        views.add(bikes);
        DrawerActivity drawer = mainScreen();
        clickDialogButton(R.id.custom_alert_positive);
        locate(45.0705, 7.6865);
        waitFor(() -> map(drawer).getCameraPosition().zoom > 10);
        // Switches the map to the bike view.
        drawer.findViewById(R.id.bookingBikeRadio).performClick();
        ShadowLooper.idleMainLooper();
        // the two lots of users/self/bikes/parking_lots, and no more cars
        waitFor(() -> markerAt(drawer, 45.0712, 7.6857) != null && markerAt(drawer, 45.0548, 7.6862) != null);
        // Three markers: the two bike lots and the user's location marker.
        assertEquals(3, markers(drawer).size());
        tap(drawer, markerAt(drawer, 45.0712, 7.6857));
        // the lot's own panel, made when its details arrive
        waitFor(() -> ((Fragment) field(mapFragment(drawer), "bikeBookingFragment")).isVisible());
        Fragment panel = (Fragment) field(mapFragment(drawer), "bikeBookingFragment");
        // The panel shows the lot's address as the server gives it.
        assertEquals("Piazza Castello", ((TextView) panel.getView().findViewById(R.id.via)).getText().toString());
    }
}
