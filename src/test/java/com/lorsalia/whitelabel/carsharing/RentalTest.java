package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lorsalia.eppy.carsharing.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.QrCodeScannerActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupTargaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.WaitActivity;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J13-J19: reserve a car on the map, pick it up (QR code or plate), the active rental, drop it off and rate it. */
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

    /** J13: the panel's reserve button makes a PRE_PICKUP rental; the car's panel then counts down; cancel frees it. */
    @Test
    public void reserveACarWithItsCountdownAndCancelIt() {
        openCarPanel();
        drawer.findViewById(R.id.btnAnnulla).performClick();
        waitFor(() -> rental("PRE_PICKUP") != null && RentalAppState.getInstance(drawer).getPrePickupRentalId() > 0);
        assertEquals("GA101AA", rental("PRE_PICKUP").get("plate").getAsString());
        // the countdown starts from the company's 15 minutes
        waitFor(() -> text(drawer, R.id.tempo_rimanente_valore).equals("14m"));
        drawer.findViewById(R.id.btnAnnullaBianco).performClick();
        assertEquals(drawer.getString(R.string.alert_confirm_cancel_booking), dialogText(R.id.custom_alert_title));
        clickDialogButton(R.id.custom_alert_positive);
        waitFor(() -> rental("CANCELLED") != null);
        assertEquals(null, rental("PRE_PICKUP"));
        waitFor(() -> RentalAppState.getInstance(drawer).getRentalState() == RentalAppState.RentalState.LIBERO);
    }

    /** A camera frame (Y800, 640x480) showing the QR code with the given text. */
    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[640 * 480];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (code.get(x, y)) {
                    frame[(y + 40) * 640 + x + 120] = 0;
                }
            }
        }
        return frame;
    }

    /** What the camera does with a frame: hands it to the preview callback the scanner registered. */
    @SuppressWarnings("deprecation")
    private static void show(QrCodeScannerActivity scanner, byte[] frame) {
        android.hardware.Camera camera = (android.hardware.Camera) field(scanner, "previewCamera");
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        ((android.hardware.Camera.PreviewCallback) field(scanner, "previewCallback")).onPreviewFrame(frame, camera);
        ShadowLooper.idleMainLooper();
    }

    /** J14: the map's pickup button opens the scanner; the car's QR code starts the rental; the confirmation follows. */
    @Test
    public void pickUpByQrCode() throws Exception {
        openCarPanel();
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.direct_pickup_map_button).performClick();
        PickupQrCodeActivity scanner = next(drawer, PickupQrCodeActivity.class);
        show(scanner, qrFrame("QR101"));
        locate(45.0704, 7.6868);
        waitFor(() -> rental("PICKUP") != null);
        assertEquals("GA101AA", rental("PICKUP").get("plate").getAsString());
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        PickupConfermaActivity confirm = next(scanner, PickupConfermaActivity.class);
        assertNotNull(confirm);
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

    /** J15: from the scanner the user types the plate instead; the rental starts and the confirmation follows. */
    @Test
    public void pickUpByPlate() {
        assertNotNull(pickUpByPlateFromTheMap());
        assertEquals("GA101AA", rental("PICKUP").get("plate").getAsString());
    }

    /** J16: the car did not open: retry asks the server again; then the state report goes to vehicle_reports and the map follows. */
    @Test
    public void confirmThePickupWithTheCarsStateAfterARetry() {
        PickupConfermaActivity confirm = pickUpByPlateFromTheMap();
        confirm.findViewById(R.id.txt_btn_retry).performClick();
        waitFor(() -> rental("PICKUP").has("openRetries"));
        // the user waits the server's time for the car to open (WaitActivity), then is back here
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(30000L, next(confirm, WaitActivity.class).getIntent().getLongExtra("timeout", 0));
        // the report is incomplete: nothing is sent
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

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
