/*
 * Robolectric tests for what a user does around a rental: opening a reserved car over Bluetooth,
 * the offline queue that holds the rental start, road assistance and the minor-issue form,
 * reporting a delay, and the time-left arithmetic in DateUtils. For Bluetooth, carBox switches the
 * phone's adapter on and builds a CarBox characteristic behind a shadow device whose GATT
 * interceptor exposes it. reserveBluetoothCar then walks the map until GA104DD is reserved, and a
 * press of the OK button makes the app scan, connect when the test calls connects(), and write its
 * command into the box. Outcomes are checked in dialogs, toasts, started activities and the
 * server's JSON data, which the app's requests change in place.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.MinorIssueActivity;
import com.lorsalia.whitelabel.carsharing.activity.ReportDelayActivity;
import com.lorsalia.whitelabel.carsharing.activity.RoadAssistanceActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaActivity;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Opening the car over Bluetooth, the offline queue, road assistance and minor issues, a delay. */
@RunWith(RobolectricTestRunner.class)
public class RentalExtraTest extends AppTestSupport {

    /** Gives mario (user 1) a running rental of the car GA104DD on the server, as if he had picked it up. */
    private JsonObject runningRental() {
        // Rental 9100 of vehicle 104 for user 1 in PICKUP; startMillis is set to now so the rental
        // counts as just begun when the app loads it.
        JsonObject rental = JsonParser.parseString("{rentalId:9100,userId:1,vehicleId:'104',plate:'GA104DD',state:'PICKUP',"
                + "serviceType:'ONDEMAND_CAR',startDate:'2024-04-10T08:00:00.000+0000',startOdometer:5000,parkingLotId:3,"
                + "pickupIdParkingLot:3}").getAsJsonObject();
        rental.addProperty("startMillis", System.currentTimeMillis());
        server.getData().getAsJsonArray("rentals").add(rental);
        // Entry 3 of the server's vehicles array is marked unavailable at the same time as the
        // rental is added.
        server.getData().getAsJsonArray("vehicles").get(3).getAsJsonObject().addProperty("available", false);
        return rental;
    }

    private RoadAssistanceActivity roadAssistance(DrawerActivity drawer) {
        // Recorded starts are cleared first so next() returns the screen this menu item opened.
        shadowOf(drawer).clearNextStartedActivities();
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_sos));
        return next(drawer, RoadAssistanceActivity.class);
    }

    /**
     * Reads a text view from the app's custom alert layout in the dialog shown last.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID COMMAND = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * The car's Bluetooth box, the one part Robolectric cannot play: its command characteristic answers a command
     * it knows (OPEN or CLOSE with its plate, as the server's tokens hold them) with its answer (0x00 = done), anything else with
     * 0x0D (unknown command). Robolectric's shadows carry the scan, the connection and the GATT calls.
     */
    private static final class CarBox extends BluetoothGattCharacteristic {
        /**
         * Commands the app wrote, decoded as UTF-8, in the order received; the tests compare the
         * whole list.
         */
        final String plate;
        final List<String> received = new ArrayList<>();
        /**
         * Byte returned for a command the box accepts; tests change it to make a valid command
         * fail with another code.
         */
        byte answer = 0x00;
        BluetoothDevice device;

        CarBox(String plate) {
            super(COMMAND, PROPERTY_READ | PROPERTY_WRITE, PERMISSION_READ | PERMISSION_WRITE);
            this.plate = plate;
        }

        @Override
        public boolean setValue(byte[] value) {
            String command = new String(value, StandardCharsets.UTF_8);
            received.add(command);
            // Each write is logged and the stored value becomes one byte: "OPEN GA104DD" to a box
            // for GA104DD stores the answer byte, 0x00 by default, while "OPEN GA999ZZ" stores
            // 0x0D.
            return super.setValue(new byte[] {command.equals("OPEN " + plate) || command.equals("CLOSE " + plate) ? answer : (byte) 0x0D});
        }

        void comesInRange() {
            BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // Adding a scan result with signal -50 and timestamp 0 makes the device show up in any
            // LE scan the app runs, whether now or later.
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        }

        /** The car accepts the phone's connection. */
        void connects() {
            // Status 0 with STATE_CONNECTED fires the app's connection callback, after which
            // service discovery finds the service the interceptor added.
            shadowOf(device).simulateGattConnectionChange(0, BluetoothProfile.STATE_CONNECTED);
        }
    }

    /** A phone with Bluetooth LE switched on, and the car's box (advertising nearby when inRange). */
    private static CarBox carBox(String plate, boolean inRange) {
        Context app = RuntimeEnvironment.getApplication();
        // The phone is given LE support and an enabled adapter before anything else, so the app
        // sees a phone able to scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        CarBox box = new CarBox(plate);
        box.device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The advertised name is "CS-" plus the plate, the same form as the IDBLE token the server
        // hands out for a booked car.
        shadowOf(box.device).setName("CS-" + plate);
        // Runs on each GATT connection the app makes and adds the service holding this same box,
        // so every connection writes into one received list.
        shadowOf(box.device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(box);
            shadowOf(gatt).addDiscoverableService(service);
        });
        if (inRange) {
            box.comesInRange();
        }
        return box;
    }

    private static BookingMapFragment mapFragment(DrawerActivity drawer) {
        // The first BookingMapFragment on the main screen, or null while it has not been added
        // yet, which the callers wait out.
        return (BookingMapFragment) drawer.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BookingMapFragment).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(DrawerActivity drawer) {
        // The map's private marker list is copied while holding its lock, so callers can filter
        // the copy freely while the map keeps changing the original.
        List<Marker> markers = (List<Marker>) field(field(mapFragment(drawer), "map"), "markers");
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    private static void tap(DrawerActivity drawer, Marker marker) {
        ((GoogleMap.OnMarkerClickListener) field(field(mapFragment(drawer), "map"), "onMarkerClickListener")).onMarkerClick(marker);
        ShadowLooper.idleMainLooper();
    }

    /**
     * First rental with this plate, whatever its user or state; null when there is none.
     */
    private JsonObject rentalOf(String plate) {
        for (com.google.gson.JsonElement e : server.getData().getAsJsonArray("rentals")) {
            if (e.getAsJsonObject().get("plate").getAsString().equals(plate)) return e.getAsJsonObject();
        }
        return null;
    }

    /** As shipped (Bluetooth on for the company and the car GA104DD): the main screen, the user near the car, the car reserved. */
    private DrawerActivity reserveBluetoothCar() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> mapFragment(drawer) != null && field(mapFragment(drawer), "map") != null);
        // The first dialog on the main screen must be accepted before the location fix is given.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.custom_alert_positive);
        locate(45.0705, 7.6865);
        // A zoom above 10 shows that the camera has moved to the user's position.
        waitFor(() -> ((GoogleMap) field(mapFragment(drawer), "map")).getCameraPosition().zoom > 10);
        // the cars near the user make one cluster: its tap zooms in
        Marker user = ((UserLocationMarker) field(mapFragment(drawer), "userLocationMarker")).getMarker();
        // Cluster markers carry no title, and the user's own marker is left out, so the first
        // untitled marker left is the cluster near the user.
        tap(drawer, markers(drawer).stream().filter(m -> m.getTitle() == null && m != user).findFirst().get());
        waitFor(() -> markers(drawer).stream().anyMatch(m -> "GA104DD".equals(m.getTitle())));
        tap(drawer, markers(drawer).stream().filter(m -> "GA104DD".equals(m.getTitle())).findFirst().get());
        drawer.findViewById(R.id.btnAnnulla).performClick();
        // the reservation brings the car's Bluetooth token (users/self/rentals/{id}/bt/bluetoothTokens)
        waitFor(() -> rentalOf("GA104DD") != null && field(mapFragment(drawer), "bluetoothToken") != null);
        return drawer;
    }

    /** Switches the phone's network and lets the app hear of it, as the system's connectivity broadcast does. */
    private static void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network stands for offline; the broadcast's no-connectivity flag matches
        // it, and idling the main looper lets the app's receivers react.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bluetoothOpensTheReservedCarAndStartsTheRental() {
        CarBox box = carBox("GA104DD", true);
        DrawerActivity drawer = reserveBluetoothCar();
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.btnOkPrenotazione).performClick();
        // online the user picks Bluetooth or the standard opening
        assertEquals(drawer.getString(R.string.button_bluetooth), dialogText(R.id.custom_alert_positive));
        clickDialogButton(R.id.custom_alert_positive);
        // The box has been advertising since carBox, so the scan has found it and only the
        // connection is still needed.
        box.connects();
        assertEquals(List.of("OPEN GA104DD"), box.received);
        waitFor(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        JsonObject rental = rentalOf("GA104DD");
        assertEquals("PICKUP", rental.get("state").getAsString());
        Intent pickup = shadowOf(drawer).getNextStartedActivity();
        assertEquals(PickupConfermaActivity.class.getName(), pickup.getComponent().getClassName());
        // The pickup screen is told the car was opened over Bluetooth, and the app keeps the
        // server's rental id to resume from.
        assertTrue(pickup.getBooleanExtra("FROM_BT", false));
        assertEquals(rental.get("rentalId").getAsLong(), RentalAppState.getInstance(drawer).getRecoveryRentalId().longValue());
    }

    @Test
    public void openedOfflineTheRentalStartWaitsInTheQueueAndGoesOutOnReconnect() {
        CarBox box = carBox("GA104DD", true);
        DrawerActivity drawer = reserveBluetoothCar();
        shadowOf(drawer).clearNextStartedActivities();
        // The network is switched off before the press, so the rental start cannot reach the
        // server.
        network(false);
        drawer.findViewById(R.id.btnOkPrenotazione).performClick();
        // offline the choice is to confirm or go back
        assertEquals(drawer.getString(R.string.button_confirm), dialogText(R.id.custom_alert_positive));
        clickDialogButton(R.id.custom_alert_positive);
        box.connects();
        assertEquals(List.of("OPEN GA104DD"), box.received);
        // the car is open and the user goes on at once; the server has not heard of it yet
        assertEquals(PickupConfermaActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        assertEquals("PRE_PICKUP", rentalOf("GA104DD").get("state").getAsString());
        // Exactly one task sits in the app's offline queue: the rental start, which goes out on
        // reconnection, leaving the queue empty and the server at PICKUP.
        assertEquals(1, CarSharingApplication.repository.getTasks().size());
        network(true);
        waitFor(() -> "PICKUP".equals(rentalOf("GA104DD").get("state").getAsString()));
        waitFor(() -> drawer.getString(R.string.offline_dati_inviati).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CarSharingApplication.repository.getTasks().isEmpty());
    }

    @Test
    public void carOutOfRangeThenRefusingTheCommandShowsWhyAndTheServerHearsNothing() {
        CarBox box = carBox("GA104DD", false);
        DrawerActivity drawer = reserveBluetoothCar();
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.btnOkPrenotazione).performClick();
        clickDialogButton(R.id.custom_alert_positive);
        // the scan gives up after 20 s
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(drawer.getString(R.string.dispositivo_bt_non_trovato_text), dialogText(R.id.custom_alert_message));
        assertTrue(box.received.isEmpty());
        // closer to the car, which answers that the command has expired
        box.comesInRange();
        // From here the box replies 0x0C to a valid command; the app shows the expired-command
        // message, starts nothing and tells the server nothing.
        box.answer = 0x0C;
        drawer.findViewById(R.id.btnOkPrenotazione).performClick();
        clickDialogButton(R.id.custom_alert_positive);
        box.connects();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("OPEN GA104DD"), box.received);
        assertEquals(drawer.getString(R.string.string_comando_scaduto), dialogText(R.id.custom_alert_message));
        assertNull(shadowOf(drawer).getNextStartedActivity());
        assertEquals("PRE_PICKUP", rentalOf("GA104DD").get("state").getAsString());
    }

    @Test
    public void roadAssistanceAsksForThePhoneThenCallsTheCallCentre() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        RoadAssistanceActivity sos = roadAssistance(drawer);
        sos.findViewById(R.id.button_call).performClick();
        // no call without the permission: it is asked for first
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(sos).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(sos).getNextStartedActivity().getAction());
        assertNull(shadowOf(sos).getNextStartedActivity());
        // The permission is granted first so a later permission check agrees with the result
        // delivered by hand just after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sos.onRequestPermissionsResult(10, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        sos.findViewById(R.id.button_call).performClick();
        // With the permission, a press asks for confirmation, and the positive button starts an
        // ACTION_CALL intent to the assistance number.
        assertEquals(sos.getString(R.string.confirm_call_assistance_alert_message), dialogText(R.id.custom_alert_message));
        clickDialogButton(R.id.custom_alert_positive);
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39 011 0000000", call.getDataString());
    }

    @Test
    public void minorIssueDuringARentalReachesTheServerWithTheSidesAsTicked() {
        JsonObject rental = runningRental();
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        RoadAssistanceActivity sos = roadAssistance(drawer);
        sos.findViewById(R.id.button_write).performClick();
        MinorIssueActivity issue = next(sos, MinorIssueActivity.class);
        // an empty form is not sent
        issue.findViewById(R.id.btn_onSendButtonClick).performClick();
        assertEquals(issue.getString(R.string.minor_issue_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(issue.isFinishing());
        // The front-left and centre-right toggles reach the server as FRONT_LEFT and RIGHT_SIDE,
        // and the drink checkbox sets dirtySeats.
        issue.findViewById(R.id.front_left_problem_toggle).performClick();
        issue.findViewById(R.id.center_right_problem_toggle).performClick();
        issue.findViewById(R.id.checkBoxDrinkLayout).performClick();
        ((TextView) issue.findViewById(R.id.minor_issue_comments)).setText("Graffio sulla portiera");
        issue.findViewById(R.id.btn_onSendButtonClick).performClick();
        waitFor(issue::isFinishing);
        assertEquals(issue.getString(R.string.minor_issue_sent), ShadowToast.getTextOfLatestToast());
        JsonObject sent = rental.getAsJsonArray("minor_issues").get(0).getAsJsonObject();
        // The flags are sent as strings, "true" or "false", not as JSON booleans.
        assertEquals("true", sent.get("dirtySeats").getAsString());
        assertEquals("false", sent.get("finedVehicle").getAsString());
        assertEquals("Graffio sulla portiera", sent.get("comment").getAsString());
        JsonArray sides = sent.getAsJsonArray("carBodyIssues");
        assertEquals(2, sides.size());
        assertTrue(sides.toString(), sides.toString().contains("\"FRONT_LEFT\"") && sides.toString().contains("\"RIGHT_SIDE\""));
    }

    @Test
    public void minorIssueWithoutARentalOnlyExplains() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        RoadAssistanceActivity sos = roadAssistance(drawer);
        sos.findViewById(R.id.button_write).performClick();
        // With no running rental no form is opened; a dialog explains instead.
        assertNull(shadowOf(sos).getNextStartedActivity());
        assertEquals(sos.getString(R.string.road_assistance_minor_issue_alert_message), dialogText(R.id.custom_alert_message));
    }

    /** The running rental's time left opens the delay form, filled in and sent. */
    private static ReportDelayActivity reportDelay(DrawerActivity drawer, String minutes, int reason, String comment) {
        // The time-left view exists only while a running rental is shown, so it is awaited before
        // the tap that opens the form.
        waitFor(() -> drawer.findViewById(R.id.txt_time_left) != null);
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.txt_time_left).performClick();
        ReportDelayActivity delay = next(drawer, ReportDelayActivity.class);
        ((EditText) delay.findViewById(R.id.ed_delay_minutes)).setText(minutes);
        ((Spinner) delay.findViewById(R.id.spnReason)).setSelection(reason);
        ((EditText) delay.findViewById(R.id.ed_delay_comment)).setText(comment);
        delay.findViewById(R.id.btn_create_booking).performClick();
        return delay;
    }

    @Test
    public void delayDuringARentalReachesTheServerAndGoesBackToTheRental() {
        JsonObject rental = runningRental();
        ReportDelayActivity delay = reportDelay(logIn("mario.rossi@example.com", "password1"), "20", 1, "Traffico in tangenziale");
        waitFor(delay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(delay).getResultCode());
        assertEquals("20", shadowOf(delay).getResultIntent().getStringExtra("param_minutes"));
        assertEquals(delay.getString(R.string.delay_subitted), ShadowToast.getTextOfLatestToast());
        JsonObject sent = rental.getAsJsonArray("ritardi").get(0).getAsJsonObject();
        assertEquals(20, sent.get("minuti").getAsInt());
        assertEquals(1, sent.get("motivazione").getAsInt());
        assertEquals("Traffico in tangenziale", sent.get("commento").getAsString());
    }

    @Test
    public void delayForARentalThatIsNoLongerRunningIsRefusedAndTheFormStays() {
        JsonObject rental = runningRental();
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // The rental ends on the server after the login, so the app still shows it as running
        // while the server turns the delay down.
        rental.addProperty("state", "DROPOFF");
        ReportDelayActivity delay = reportDelay(drawer, "20", 0, "");
        // A refusal gives no single event to wait on, so the main looper is idled 60 times with 50
        // ms pauses, about 3 seconds, before checking.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertFalse(rental.has("ritardi"));
        assertFalse(delay.isFinishing());
        assertNotEquals(delay.getString(R.string.delay_subitted), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(delay).getResultCode());
        assertEquals(delay.getString(R.string.submit_delay_failure_text), dialogText(R.id.custom_alert_message));
    }

    @Test
    public void timeLeftCountsToTheDateInItsYearAndPastSixtyHours() {
        // A time two hours ahead is printed in ISO form, parsed back and measured; the 120000 ms
        // tolerance allows for the time the test itself takes.
        String inTwoHours = ISODateTimeFormat.dateTime().print(new DateTime().plusHours(2));
        long left = DateUtils.millisUntil(DateUtils.formatDateTime(inTwoHours));
        assertTrue(String.valueOf(left), Math.abs(left - 7200000L) < 120000L);
        // Hours past a day are not folded into days: 61 × 3600000 ms is shown as "61h 0m".
        assertEquals("61h 0m", DateUtils.formatDuration(61L * 3600000L));
    }

    @Test
    public void delayWithoutMinutesIsNotSent() {
        JsonObject rental = runningRental();
        ReportDelayActivity delay = reportDelay(logIn("mario.rossi@example.com", "password1"), "", 0, "");
        // With no minutes nothing is sent, and one idle runs whatever the click posted before
        // checking that the form is still open.
        ShadowLooper.idleMainLooper();
        assertFalse(rental.has("ritardi"));
        assertFalse(delay.isFinishing());
    }
}
