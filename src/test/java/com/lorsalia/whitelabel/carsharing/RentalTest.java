package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupAnnullaQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupAnnullaTargaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaAperturaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaRetryActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupTargaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.WaitActivity;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Reserve a car on the map, pick it up (QR code or plate), the active rental, drop it off and rate it. */
@RunWith(RobolectricTestRunner.class)
public class RentalTest extends AppTestSupport {

    private DrawerActivity drawer;

    private BookingMapFragment mapFragment() {
        for (Fragment fragment : drawer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookingMapFragment) {
                return (BookingMapFragment) fragment;
            }
        }
        return null;
    }

    private GoogleMap map() {
        return (GoogleMap) field(mapFragment(), "map");
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() {
        List<Marker> markers = (List<Marker>) field(map(), "markers");
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    private Marker marker(String title) {
        return markers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private void tap(Marker marker) {
        ((GoogleMap.OnMarkerClickListener) field(map(), "onMarkerClickListener")).onMarkerClick(marker);
        ShadowLooper.idleMainLooper();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The main screen with the user beside the cars, the past-due notice closed, the car GA101AA's panel open. */
    private void openCarPanel() {
        drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> mapFragment() != null && map() != null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.custom_alert_positive);
        locate(45.0705, 7.6865);
        waitFor(() -> map().getCameraPosition().zoom > 10);
        // the four cars near the user make one cluster: its tap zooms in
        Marker user = ((UserLocationMarker) field(mapFragment(), "userLocationMarker")).getMarker();
        tap(markers().stream().filter(m -> m.getTitle() == null && m != user).findFirst().get());
        tap(marker("GA101AA"));
    }

    private JsonObject rental(String state) {
        for (com.google.gson.JsonElement e : server.getData().getAsJsonArray("rentals")) {
            if (e.getAsJsonObject().get("state").getAsString().equals(state)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The panel's reserve button makes a PRE_PICKUP rental; the car's panel then counts down; cancel frees it. */
    @Test
    public void reserveACarWithItsCountdownAndCancelIt() {
        openCarPanel();
        // each button says what it does: reserve, or open the car (pick it up) at once
        assertEquals("Prenota", text(drawer, R.id.btnAnnulla));
        assertEquals("Apri l'auto", text(drawer, R.id.btnOkPrenotazione));
        drawer.findViewById(R.id.btnAnnulla).performClick();
        waitFor(() -> rental("PRE_PICKUP") != null && RentalAppState.getInstance(drawer).getPrePickupRentalId() > 0);
        assertEquals("GA101AA", rental("PRE_PICKUP").get("plate").getAsString());
        // the countdown starts from the company's 15 minutes
        waitFor(() -> text(drawer, R.id.tempo_rimanente_valore).equals("14m"));
        drawer.findViewById(R.id.btnAnnullaBianco).performClick();
        assertEquals(drawer.getString(R.string.alert_confirm_cancel_booking), dialogText(R.id.custom_alert_title));
        // the dialog's other button keeps the reservation
        assertEquals("Mantieni prenotazione", dialogText(R.id.custom_alert_negative));
        clickDialogButton(R.id.custom_alert_negative);
        assertNotNull(rental("PRE_PICKUP"));
        drawer.findViewById(R.id.btnAnnullaBianco).performClick();
        clickDialogButton(R.id.custom_alert_positive);
        waitFor(() -> rental("CANCELLED") != null);
        assertEquals(null, rental("PRE_PICKUP"));
        waitFor(() -> RentalAppState.getInstance(drawer).getRentalState() == RentalAppState.RentalState.LIBERO);
    }

    /** The reserved car's "open" button opens the scanner; another car's code is refused, the car's own code starts the rental. */
    @Test
    public void pickUpTheReservedCarByScanningItsCode() throws Exception {
        openCarPanel();
        drawer.findViewById(R.id.btnAnnulla).performClick();
        waitFor(() -> rental("PRE_PICKUP") != null && text(drawer, R.id.tempo_rimanente_valore).equals("14m"));
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.btnOkPrenotazione).performClick();
        PickupQrCodeActivity scanner = next(drawer, PickupQrCodeActivity.class);
        show(scanner, qrFrame("QR-GA102BB"));
        assertEquals("Il qrCode non corrisponde a quello dell'auto selezionata", dialogText(R.id.custom_alert_message));
        clickDialogButton(R.id.custom_alert_positive);
        show(scanner, qrFrame("QR-GA101AA"));
        locate(45.0704, 7.6868);
        waitFor(() -> rental("PICKUP") != null);
        assertEquals("GA101AA", rental("PICKUP").get("plate").getAsString());
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertNotNull(next(scanner, PickupConfermaActivity.class));
    }

    /** From the map's pickup button through the scanner to the plate screen, GA101AA typed and sent. */
    private PickupConfermaActivity pickUpByPlateFromTheMap() {
        openCarPanel();
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.direct_pickup_map_button).performClick();
        PickupQrCodeActivity scanner = next(drawer, PickupQrCodeActivity.class);
        scanner.findViewById(R.id.input_targa_button).performClick();
        PickupTargaActivity plate = next(scanner, PickupTargaActivity.class);
        ((EditText) plate.findViewById(R.id.plate_number)).setText("GA101AA");
        plate.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        locate(45.0704, 7.6868);
        waitFor(() -> rental("PICKUP") != null);
        waitFor(() -> shadowOf(plate).peekNextStartedActivity() != null);
        return next(plate, PickupConfermaActivity.class);
    }

    /** From the scanner the user types the plate instead; the rental starts and the confirmation follows. */
    @Test
    public void pickUpByPlate() {
        assertNotNull(pickUpByPlateFromTheMap());
        assertEquals("GA101AA", rental("PICKUP").get("plate").getAsString());
    }

    /** The state report goes to vehicle_reports (not before it is complete) and the map follows. */
    @Test
    public void confirmThePickupWithTheCarsState() {
        PickupConfermaActivity confirm = pickUpByPlateFromTheMap();
        ((android.widget.RadioButton) confirm.findViewById(R.id.car_exterior_clean_yes)).setChecked(true);
        confirm.findViewById(R.id.pickup_conferma_inner).performClick();
        assertEquals(confirm.getString(R.string.segnalazione_error_title), dialogText(R.id.custom_alert_title));
        clickDialogButton(R.id.custom_alert_positive);
        ((android.widget.RadioButton) confirm.findViewById(R.id.car_interior_clean_no)).setChecked(true);
        ((android.widget.RadioButton) confirm.findViewById(R.id.car_total_yes)).setChecked(true);
        confirm.findViewById(R.id.pickup_conferma_inner).performClick();
        waitFor(() -> rental("PICKUP").has("vehicle_reports"));
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertNotNull(next(confirm, DrawerActivity.class));
    }

    /** The wait screen that the server's answer to a retry opens (for its timeout), and the screen it goes on to. */
    private static <T extends Activity> T afterTheWait(Activity from, Class<T> then) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent wait = shadowOf(from).getNextStartedActivity();
        assertEquals(WaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(30000L, wait.getLongExtra("timeout", 0));
        Intent forward = wait.getParcelableExtra("forwardIntent");
        assertEquals(then.getName(), forward.getComponent().getClassName());
        return Robolectric.buildActivity(then, forward).setup().get();
    }

    /** A pickup whose car does not open: retry on the confirm screen, retry again when asked, then give up. */
    private PickupAnnullaQrCodeActivity cancelScreen() {
        PickupConfermaActivity confirm = pickUpByPlateFromTheMap();
        confirm.findViewById(R.id.txt_btn_retry).performClick();
        PickupConfermaAperturaActivity opened = afterTheWait(confirm, PickupConfermaAperturaActivity.class);
        assertEquals(1, rental("PICKUP").get("openRetries").getAsInt());
        opened.findViewById(R.id.btn_onRetryButtonClick).performClick();
        PickupConfermaRetryActivity retry = afterTheWait(opened, PickupConfermaRetryActivity.class);
        assertEquals(2, rental("PICKUP").get("openRetries").getAsInt());
        retry.findViewById(R.id.btn_onTerminateButtonClick).performClick();
        return next(retry, PickupAnnullaQrCodeActivity.class);
    }

    private boolean carFree() {
        return rental("CANCELLED") != null && rental("PICKUP") == null
                && server.getData().getAsJsonArray("vehicles").get(0).getAsJsonObject().get("available").getAsBoolean();
    }

    /** The car does not open; after the retries the pickup is cancelled by scanning the car's code (another code refused first). */
    @Test
    public void pickupOfACarThatDoesNotOpenIsCancelledByScanningItsCode() throws Exception {
        PickupAnnullaQrCodeActivity cancel = cancelScreen();
        show(cancel, qrFrame("QR-GA102BB"));
        waitFor(() -> showsError("The QR code is not the car's"));
        assertNotNull(rental("PICKUP"));
        clickDialogButton(R.id.custom_alert_positive);
        show(cancel, qrFrame("QR-GA101AA"));
        waitFor(this::carFree);
        waitFor(() -> shadowOf(cancel).peekNextStartedActivity() != null);
        assertNotNull(next(cancel, DrawerActivity.class));
    }

    /** Or by typing the car's plate (a wrong plate refused first). */
    @Test
    public void pickupOfACarThatDoesNotOpenIsCancelledByTypingItsPlate() {
        PickupAnnullaQrCodeActivity cancel = cancelScreen();
        cancel.findViewById(R.id.input_targa_button).performClick();
        PickupAnnullaTargaActivity plate = next(cancel, PickupAnnullaTargaActivity.class);
        ((EditText) plate.findViewById(R.id.plate_number)).setText("GA102BB");
        plate.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        waitFor(() -> showsError("The plate is not the car's"));
        assertNotNull(rental("PICKUP"));
        clickDialogButton(R.id.custom_alert_positive);
        ((EditText) plate.findViewById(R.id.plate_number)).setText("GA101AA");
        plate.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        waitFor(this::carFree);
        waitFor(() -> shadowOf(plate).peekNextStartedActivity() != null);
        assertNotNull(next(plate, DrawerActivity.class));
    }

    /** Without the server, and with no error texts from it, the dialog offers a retry and a call to assistance. */
    @Test
    public void cancellingWithoutTheServerOffersARetryAndACall() {
        server.getData().remove("dictionary");
        PickupAnnullaQrCodeActivity cancel = cancelScreen();
        cancel.findViewById(R.id.input_targa_button).performClick();
        PickupAnnullaTargaActivity plate = next(cancel, PickupAnnullaTargaActivity.class);
        server.stop();
        ((EditText) plate.findViewById(R.id.plate_number)).setText("GA101AA");
        plate.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        String message = plate.getString(R.string.connection_error_text);
        shownDialog(dialog -> dialog instanceof CustomAlertDialog
                && ((TextView) dialog.findViewById(R.id.custom_alert_message)).getText().toString().equals(message)
                && dialog.findViewById(R.id.alert_error_call_assistance_btn) != null);
    }

    private static boolean showsError(String message) {
        return ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(R.id.custom_alert_message).equals(message);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
