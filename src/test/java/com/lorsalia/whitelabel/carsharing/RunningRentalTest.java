/*
 * Robolectric tests drive the app's screens through a running car rental, its drop-off, a
 * Bluetooth car box, the drawer's charging map and the booking calendar. Each test first edits the
 * JSON data of the `server` it inherits, then logs in and moves from screen to screen by clicking
 * views. Between clicks it waits on screen text, on the content fragment or on the next started
 * activity. At the end it checks both what is on screen and the rental records the server stores.
 * `pickUp` and `confirmCleanCar` give a running rental, `drawerItem` switches the main screen's
 * content, and `CarBox` is the simulated car box for the Bluetooth test.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DettaglioNoleggioActivity;
import com.lorsalia.whitelabel.carsharing.bluetooth.BluetoothController;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.DropoffMotivazioneActivity;
import com.lorsalia.whitelabel.carsharing.activity.FeedbackNoleggioActivity;
import com.lorsalia.whitelabel.carsharing.activity.calendar.CalendarFragment;
import com.lorsalia.whitelabel.carsharing.activity.drawer.DrawerItem;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffInfoActivity;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffStatoActivity;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffTargaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupTargaActivity;
import com.lorsalia.whitelabel.carsharing.fragments.ActiveBookingFragment;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;
import com.lorsalia.whitelabel.carsharing.fragments.DropoffFragment;
import com.lorsalia.whitelabel.carsharing.fragments.RentalDetailsFragment;
import com.lorsalia.whitelabel.carsharing.fragments.map.ChargingMapFragment;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's other screens: the running rental, its detail, drop-off, rating, calendar, charging map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingsTest.PostingWebView.class)
public class RunningRentalTest extends AppTestSupport {

    /**
     * The main screen swaps its content inside the `map_ll` container, so the fragment found there
     * tells which view is showing: the map, the running rental, the charging map or the calendar.
     */
    private static Fragment content(DrawerActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.map_ll);
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
     * activity has no view with that id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first rental in the server data with this plate, or null if there is none; a
     * rental without a `plate` field would make `getAsString` throw.
     */
    private JsonObject rentalOf(String plate) {
        for (JsonElement e : server.getData().getAsJsonArray("rentals")) {
            if (e.getAsJsonObject().get("plate").getAsString().equals(plate)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Logs in, picks up the car by its plate from the map, confirms it: the main screen that follows. */
    private DrawerActivity pickUp(String car) {
        // A dialog is expected to show after login; its positive button is clicked before the
        // user's position is set.
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.custom_alert_positive);
        locate(45.0705, 7.6865);
        // Clearing here means the `next` calls below see only the activities started from this
        // point on, not screens started during login.
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.direct_pickup_map_button).performClick();
        PickupQrCodeActivity scanner = next(drawer, PickupQrCodeActivity.class);
        scanner.findViewById(R.id.input_targa_button).performClick();
        PickupTargaActivity plate = next(scanner, PickupTargaActivity.class);
        ((EditText) plate.findViewById(R.id.plate_number)).setText(car);
        plate.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        // The position is given after the plate is sent, at coordinates close to but not equal to
        // the earlier user position.
        locate(45.0704, 7.6868);
        waitFor(() -> shadowOf(plate).peekNextStartedActivity() != null);
        // The confirm screen starts only after the server answers, so the test waits for a started
        // activity before taking it.
        return confirmCleanCar(next(plate, PickupConfermaActivity.class));
    }

    /** Reports the picked-up car clean and whole and confirms: the main screen that follows. */
    private static DrawerActivity confirmCleanCar(PickupConfermaActivity confirm) {
        ((RadioButton) confirm.findViewById(R.id.car_exterior_clean_yes)).setChecked(true);
        ((RadioButton) confirm.findViewById(R.id.car_interior_clean_yes)).setChecked(true);
        ((RadioButton) confirm.findViewById(R.id.car_total_yes)).setChecked(true);
        // All three answers are set before this click, so the state report is complete and the
        // confirm screen goes on to the main screen.
        confirm.findViewById(R.id.pickup_conferma_inner).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        return next(confirm, DrawerActivity.class);
    }

    /** After the pickup the main screen shows the running rental with the server's figures, and stays; its detail. */
    @Test
    public void afterThePickupTheMainScreenShowsTheRunningRental() {
        DrawerActivity drawer = pickUp("GA101AA");
        waitFor(() -> content(drawer) instanceof ActiveBookingFragment);
        waitFor(() -> text(drawer, R.id.txt_active_boogking_targa).equals("GA101AA"));
        JsonObject rental = rentalOf("GA101AA");
        assertEquals("PICKUP", rental.get("state").getAsString());
        // The expected cost uses the default locale and two decimals. For example, a cost of 1.5
        // gives "1.50 €" in an English locale; a locale with a decimal comma would need the screen
        // to format the same way.
        waitFor(() -> text(drawer, R.id.txt_costo_text).equals(String.format(Locale.getDefault(), "%.2f", rental.get("cost").getAsDouble()) + " €"));
        assertEquals("0h 1m", text(drawer, R.id.txt_time_active));
        // the screen does not open itself again
        assertNull(shadowOf(drawer).getNextStartedActivity());
        // the car's picture opens the rental's detail: the car and the rental's tabs, the drop-off button
        waitFor(() -> field(content(drawer), "vehicle") != null);
        drawer.findViewById(R.id.image_layout_car).performClick();
        DettaglioNoleggioActivity detail = next(drawer, DettaglioNoleggioActivity.class);
        ViewPager pager = detail.findViewById(R.id.pager);
        // The detail has exactly two tabs: page 0 shows the car and page 1 shows the rental.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("GA 101 AA", text(detail, R.id.plate));
        pager.setCurrentItem(1);
        // Idling the main looper lets the pager's page change take effect before the tab's views
        // are read.
        ShadowLooper.idleMainLooper();
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(tab instanceof RentalDetailsFragment);
        // the rental's figures from the server: start, distance, duration and CO2 saved
        waitFor(() -> !((TextView) tab.getView().findViewById(R.id.start_of_mission)).getText().toString().equals("--"));
        assertEquals(DateUtils.formatDateTime(rental.get("startDate").getAsString()),
                ((TextView) tab.getView().findViewById(R.id.start_of_mission)).getText().toString());
        assertEquals("0.0 km", ((TextView) tab.getView().findViewById(R.id.driven)).getText().toString());
        assertEquals("Km percorsi: ", ((TextView) tab.getView().findViewById(R.id.lbl_driven)).getText().toString());
        assertEquals("0.0 kg", ((TextView) tab.getView().findViewById(R.id.co2_saved)).getText().toString());
        // The elapsed time depends on the clock, so it is only checked to contain a digit.
        assertTrue(((TextView) tab.getView().findViewById(R.id.passed)).getText().toString().matches(".*\\d.*"));
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("dropOffButtonFragment") instanceof DropoffFragment);
    }

    /** The electric car, not plugged in, is dropped off with a reason and its state, then rated: the map again. */
    @Test
    public void dropOffWithAReasonAndTheCarsStateThenRateIt() {
        DrawerActivity drawer = pickUp("GA104DD");
        waitFor(() -> content(drawer) instanceof ActiveBookingFragment && field(content(drawer), "vehicle") != null);
        // Location mode is set to high accuracy on the activity's content resolver before the
        // drop-off button is pressed.
        Settings.Secure.putInt(drawer.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.btn_dropOff).performClick();
        // The drop-off position is given after the button is pressed, away from the pickup
        // coordinates.
        locate(45.0626, 7.6782);
        // the car sharing customer is asked first whether to charge the electric car: no
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(drawer.getString(R.string.avvio_ricarica_title), dialogText(R.id.custom_alert_title));
        // The negative button declines charging. This leaves the electric car unplugged, which is
        // why the server later records an `unpluggedReason`.
        clickDialogButton(R.id.custom_alert_negative);
        waitFor(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        DropoffInfoActivity info = next(drawer, DropoffInfoActivity.class);
        ((RadioButton) info.findViewById(R.id.keys_in_drawer_yes)).setChecked(true);
        ((RadioButton) info.findViewById(R.id.belongings_yes)).setChecked(true);
        info.findViewById(R.id.btn_onNextButtonClick).performClick();
        DropoffMotivazioneActivity reason = next(info, DropoffMotivazioneActivity.class);
        ((Spinner) reason.findViewById(R.id.motivation_spinner_item)).setSelection(1);
        ShadowLooper.idleMainLooper();
        reason.findViewById(R.id.btn_onNextButtonClick).performClick();
        DropoffStatoActivity state = next(reason, DropoffStatoActivity.class);
        ((RadioButton) state.findViewById(R.id.car_exterior_clean_no)).setChecked(true);
        ((RadioButton) state.findViewById(R.id.car_interior_clean_yes)).setChecked(true);
        ((RadioButton) state.findViewById(R.id.car_total_yes)).setChecked(true);
        state.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        DropoffQrCodeActivity scanner = next(state, DropoffQrCodeActivity.class);
        scanner.findViewById(R.id.input_targa_button).performClick();
        DropoffTargaActivity plate = next(scanner, DropoffTargaActivity.class);
        ((EditText) plate.findViewById(R.id.plate_number)).setText("GA104DD");
        plate.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        // The same JsonObject is read in the waits below, so they see the state change only if the
        // server updates this stored object in place.
        JsonObject rental = rentalOf("GA104DD");
        waitFor(() -> "DROPOFF".equals(rental.get("state").getAsString()));
        assertEquals("TRAFFIC", rental.get("unpluggedReason").getAsString());
        waitFor(() -> shadowOf(plate).peekNextStartedActivity() != null);
        FeedbackNoleggioActivity rating = next(plate, FeedbackNoleggioActivity.class);
        rating.findViewById(R.id.total_star_4).performClick();
        rating.findViewById(R.id.feedback_continue_button).performClick();
        waitFor(() -> rental.has("feedback"));
        assertEquals(4, rental.getAsJsonArray("feedback").get(0).getAsJsonObject().get("total").getAsInt());
        // the trip's summary, from the server's answer to the drop-off
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(R.id.custom_alert_title).equals(rating.getString(R.string.riepilogo_title)));
        // The distance is read as a long and divided by 1000f. For example, a stored distance of
        // 2500 gives "2.5 km", and a savedCO2 of 0.3 gives "0.3 kg" in the summary text.
        assertEquals(rating.getString(R.string.riepilogo_text, String.format("%.1f km", rental.get("distance").getAsLong() / 1000f),
                String.format("%.1f kg", rental.get("savedCO2").getAsDouble())), dialogText(R.id.custom_alert_message));
        clickDialogButton(R.id.custom_alert_positive);
        waitFor(() -> shadowOf(rating).peekNextStartedActivity() != null);
        DrawerActivity map = next(rating, DrawerActivity.class);
        waitFor(() -> content(map) instanceof BookingMapFragment);
        // After the drop-off, the fourth vehicle in the server data must be marked available
        // again.
        assertTrue(server.getData().getAsJsonArray("vehicles").get(3).getAsJsonObject().get("available").getAsBoolean());
    }

    /** Starting the app during a rental (mario drives GA103CC): from the launcher straight back to the running rental. */
    @Test
    public void startingTheAppDuringARentalComesBackToIt() {
        // The rental is added before login with state PICKUP for user 1, so the app finds a
        // running rental as soon as the session starts.
        server.getData().getAsJsonArray("rentals").add(JsonParser.parseString("{rentalId:9100,userId:1,vehicleId:'103',plate:'GA103CC',"
                + "state:'PICKUP',serviceType:'ONDEMAND_CAR',startDate:'2024-04-10T08:00:00.000+0000',startMillis:0,parkingLotId:2}"));
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> content(drawer) instanceof ActiveBookingFragment);
        waitFor(() -> text(drawer, R.id.txt_active_boogking_targa).equals("GA103CC"));
        // Coming back to the rental must not start any further activity from the main screen.
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }

    /** A customer who both shares cars and charges picks charging in the drawer: the charge points' map. */
    @Test
    public void pickingChargingInTheDrawerShowsTheChargePointsMap() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // Each drawer switch yields a new DrawerActivity, and the following step works on that one
        // rather than on the first screen.
        DrawerActivity chargingScreen = drawerItem(drawer, R.string.my_ricarica);
        waitFor(() -> content(chargingScreen) instanceof ChargingMapFragment);
        // "MAPPA" shows the car map again, and charging the charge points again
        DrawerActivity carMap = drawerItem(chargingScreen, R.string.mydrive);
        waitFor(() -> content(carMap) instanceof BookingMapFragment);
        DrawerActivity chargingAgain = drawerItem(carMap, R.string.my_ricarica);
        waitFor(() -> content(chargingAgain) instanceof ChargingMapFragment);
    }

    /** Taps the drawer's item with this title: the main screen it opens. */
    private static DrawerActivity drawerItem(DrawerActivity drawer, int title) {
        // Clearing first makes `next` return the screen this click starts, not an earlier one.
        shadowOf(drawer).clearNextStartedActivities();
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(drawer.findViewById(R.id.navigation_drawer));
        ListView list = drawer.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are compared with the upper-cased resource string, so an item matches only if
            // its title is stored in upper case.
            if (((DrawerItem) list.getAdapter().getItem(i)).getTitle().equals(drawer.getString(title).toUpperCase())) {
                // A fresh row view is built with `getView` to act as the clicked view. The loop
                // does not stop at a match, so every item with this title is clicked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return next(drawer, DrawerActivity.class);
    }

    /** The running rental for a BOOKING_CAR customer (the company's first view): mario drives the car of his booking 7001: the running rental of the booking. */
    @Test
    public void aBookingsRentalShowsAsTheRunningRentalWithTheBooking() {
        JsonArray views = server.getData().getAsJsonObject("companySettings").getAsJsonArray("views");
        // The first view is removed and appended at the end. For example, views [A, B] become [B,
        // A], so the company's second view moves to the front.
        views.add(views.remove(0));
        // Gives the first booking to user 1, the same userId the added rental carries.
        server.getData().getAsJsonArray("bookings").get(0).getAsJsonObject().addProperty("userId", 1);
        server.getData().getAsJsonArray("rentals").add(JsonParser.parseString("{rentalId:9101,userId:1,vehicleId:'106',plate:'GA106FF',"
                + "state:'PICKUP',serviceType:'BOOKING_CAR',bookingId:7001,startDate:'2030-01-10T08:00:00.000+0000',startMillis:0,parkingLotId:3}"));
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> content(drawer) instanceof ActiveBookingFragment);
        waitFor(() -> text(drawer, R.id.txt_pnr).equals("7001") && text(drawer, R.id.txt_active_boogking_targa).equals("GA106FF"));
    }

    /** With his car reserved, mario switches to the bookable cars and back to the main screen: the calendar, logged in. */
    @Test
    public void theBookingViewWithACarReservedShowsTheCalendarWithTheSession() throws Exception {
        // The added reservation is PRE_PICKUP with an expiry set far ahead, so it stays reserved
        // for the whole test.
        server.getData().getAsJsonArray("rentals").add(JsonParser.parseString("{rentalId:9102,userId:1,vehicleId:'103',plate:'GA103CC',"
                + "state:'PRE_PICKUP',serviceType:'ONDEMAND_CAR',startDate:'2024-04-10T08:00:00.000+0000',prePickupExpirationDate:'2100-01-01T00:00:00.000+0000',parkingLotId:2}"));
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // The radio button is switched only once the app's rental state holds a plate, that is,
        // once the reservation has loaded.
        waitFor(() -> RentalAppState.getInstance(drawer).hasPlate());
        RadioButton radio = drawer.findViewById(R.id.bookingCarRadio);
        radio.setChecked(true);
        // Checking alone would not run the click listener; the click runs it, and a RadioButton
        // that is already checked stays checked when clicked.
        radio.performClick();
        DrawerActivity booking = drawerItem(drawer, R.string.mydrive);
        waitFor(() -> content(booking) instanceof CalendarFragment);
        WebView page = booking.findViewById(R.id.calendar_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "portal/booking?t=p2p/calendar:webview&inwebview&csLoginToken="));
        // 13 is the length of "csLoginToken=", so the substring starts at the parameter's value.
        // The value is URL-decoded, then MIME-Base64-decoded into JSON text whose `access_token`
        // must equal the session's token.
        String token = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(url.substring(url.indexOf("csLoginToken=") + 13), "utf-8")));
        assertEquals(AuthManager.getInstance(drawer).getToken().getAccessToken(), new JSONObject(token).getString("access_token"));
    }

    /** The car's Bluetooth box (Robolectric carries the scan, connection and GATT calls): it answers 0x00 (done) to OPEN or CLOSE with its plate. */
    private static final class CarBox extends BluetoothGattCharacteristic {
        /**
         * Every command the app writes, in order, as UTF-8 text.
         */
        final List<String> received = new ArrayList<>();
        final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

        CarBox(String plate) {
            // Read and write are both allowed, so the app can write a command and read back the
            // reply that `setValue` stores.
            super(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), PROPERTY_READ | PROPERTY_WRITE, PERMISSION_READ | PERMISSION_WRITE);
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            shadowOf(adapter).setEnabled(true);
            // The device's name carries the plate, for example "CS-GA101AA" for the car used
            // below.
            shadowOf(device).setName("CS-" + plate);
            // The service holding this characteristic becomes discoverable only on a GATT the app
            // opens to this device, so service discovery finds the box only after a connection
            // attempt.
            shadowOf(device).setGattConnectionInterceptor(gatt -> {
                BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(this);
                shadowOf(gatt).addDiscoverableService(service);
            });
            // The scan result has no scan record; it makes this device appear when the app scans
            // with the adapter's LE scanner.
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        }

        @Override
        public boolean setValue(byte[] value) {
            received.add(new String(value, StandardCharsets.UTF_8));
            // The command is recorded before the stored value is replaced by a single zero byte,
            // so a later read of the characteristic returns that reply instead of the command.
            return super.setValue(new byte[] {0x00});
        }

        /** The car accepts the phone's latest connection (an earlier, closed one hears nothing). */
        void connects() {
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            // Taking the last element throws if the app has not opened any GATT yet, so callers
            // must call this only after a connection attempt has started.
            BluetoothGatt gatt = gatts.get(gatts.size() - 1);
            // The state-change callback gets status 0 and STATE_CONNECTED; idling then runs
            // whatever the app posts in response.
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
            ShadowLooper.idleMainLooper();
        }
    }

    /** With Bluetooth on for the company and GA101AA, the reserved car is opened and, from the drop-off, closed over Bluetooth. */
    @Test
    public void bluetoothOpensTheCarAndClosesItFromTheDropOff() {
        // Bluetooth is enabled both in the company settings and on the first vehicle.
        server.getData().getAsJsonObject("companySettings").addProperty("bluetoothEnabled", true);
        server.getData().getAsJsonArray("vehicles").get(0).getAsJsonObject().addProperty("bluetoothEnabled", true);
        // The box is built before login, so Bluetooth LE is reported, the adapter is on and the
        // scan result is in place before the app can look for the car.
        CarBox box = new CarBox("GA101AA");
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.custom_alert_positive);
        locate(45.0705, 7.6865);
        BookingMapFragment map = (BookingMapFragment) content(drawer);
        GoogleMap googleMap = (GoogleMap) field(map, "map");
        // A zoom above 10 shows that the camera has moved in on the located user, so the car
        // markers are on the map.
        waitFor(() -> googleMap.getCameraPosition().zoom > 10);
        // the cars near the user make one cluster: its tap zooms in, then the car's marker opens its panel
        Marker user = ((UserLocationMarker) field(map, "userLocationMarker")).getMarker();
        GoogleMap.OnMarkerClickListener taps = (GoogleMap.OnMarkerClickListener) field(googleMap, "onMarkerClickListener");
        // A marker with no title that is not the user's marker is taken to be the cluster; tapping
        // it zooms in so the single car markers appear.
        taps.onMarkerClick(markers(googleMap).stream().filter(m -> m.getTitle() == null && m != user).findFirst().get());
        ShadowLooper.idleMainLooper();
        waitFor(() -> markers(googleMap).stream().anyMatch(m -> "GA101AA".equals(m.getTitle())));
        taps.onMarkerClick(markers(googleMap).stream().filter(m -> "GA101AA".equals(m.getTitle())).findFirst().get());
        ShadowLooper.idleMainLooper();
        drawer.findViewById(R.id.btnAnnulla).performClick();
        // The reserve click must have produced the rental and a Bluetooth token in the map
        // fragment before the open button is pressed.
        waitFor(() -> rentalOf("GA101AA") != null && field(map, "bluetoothToken") != null);
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.btnOkPrenotazione).performClick();
        clickDialogButton(R.id.custom_alert_positive);
        // This first connection receives the open command; it happens after the dialog's positive
        // button, and the pickup confirmation screen follows.
        box.connects();
        waitFor(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        DrawerActivity rental = confirmCleanCar(next(drawer, PickupConfermaActivity.class));
        waitFor(() -> content(rental) instanceof ActiveBookingFragment && field(content(rental), "vehicle") != null);
        shadowOf(rental).clearNextStartedActivities();
        rental.findViewById(R.id.btn_dropOff).performClick();
        // With Bluetooth enabled, the drop-off dialog's positive button carries the Bluetooth
        // label, and clicking it leads to the drop-off info screen.
        assertEquals(rental.getString(R.string.button_bluetooth), dialogText(R.id.custom_alert_positive));
        clickDialogButton(R.id.custom_alert_positive);
        DropoffInfoActivity info = next(rental, DropoffInfoActivity.class);
        ((RadioButton) info.findViewById(R.id.keys_in_drawer_yes)).setChecked(true);
        ((RadioButton) info.findViewById(R.id.belongings_yes)).setChecked(true);
        info.findViewById(R.id.btn_onNextButtonClick).performClick();
        DropoffStatoActivity state = next(info, DropoffStatoActivity.class);
        ((RadioButton) state.findViewById(R.id.car_exterior_clean_yes)).setChecked(true);
        ((RadioButton) state.findViewById(R.id.car_interior_clean_yes)).setChecked(true);
        ((RadioButton) state.findViewById(R.id.car_total_yes)).setChecked(true);
        state.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        // The controller's `gatt` field is set once the app has started its connection for
        // closing; waiting for it makes `connects` reach that new GATT and not the one from the
        // pickup.
        waitFor(() -> field(BluetoothController.getInstance(), "gatt") != null);
        box.connects();
        // The box must have received exactly the pickup's OPEN and then the drop-off's CLOSE, each
        // with the plate.
        assertEquals(List.of("OPEN GA101AA", "CLOSE GA101AA"), box.received);
        waitFor(() -> "DROPOFF".equals(rentalOf("GA101AA").get("state").getAsString()));
        waitFor(() -> shadowOf(state).peekNextStartedActivity() != null);
        // With Bluetooth the drop-off skips the scanner and plate screens: the state screen leads
        // straight to the rating.
        assertEquals(FeedbackNoleggioActivity.class.getName(), shadowOf(state).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) {
        // Reads the map's private marker list and copies it while holding the list's own lock, so
        // callers iterate over a snapshot that later map changes do not alter.
        List<Marker> markers = (List<Marker>) field(map, "markers");
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    /**
     * Reads from the most recently created dialog; if no dialog has been shown, `getLatestDialog`
     * gives null and this call throws.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
