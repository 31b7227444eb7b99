package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupTargaActivity;
import com.lorsalia.whitelabel.carsharing.fragments.ActiveBookingFragment;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J17-J20, J28, J31: the main screen's other screens: the running rental, its detail, drop-off, rating, calendar, charging map. */
@RunWith(RobolectricTestRunner.class)
public class RunningRentalTest extends AppTestSupport {

    private static Fragment content(DrawerActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.map_ll);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject rentalOf(String plate) {
        for (JsonElement e : server.getData().getAsJsonArray("rentals")) {
            if (e.getAsJsonObject().get("plate").getAsString().equals(plate)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Logs in, picks up GA101AA by its plate from the map, confirms it: the main screen that follows. */
    private DrawerActivity pickUpGA101AA() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.custom_alert_positive);
        locate(45.0705, 7.6865);
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.direct_pickup_map_button).performClick();
        PickupQrCodeActivity scanner = next(drawer, PickupQrCodeActivity.class);
        scanner.findViewById(R.id.input_targa_button).performClick();
        PickupTargaActivity plate = next(scanner, PickupTargaActivity.class);
        ((EditText) plate.findViewById(R.id.plate_number)).setText("GA101AA");
        plate.findViewById(R.id.btn_onConfirmButtonClick).performClick();
        locate(45.0704, 7.6868);
        waitFor(() -> shadowOf(plate).peekNextStartedActivity() != null);
        PickupConfermaActivity confirm = next(plate, PickupConfermaActivity.class);
        ((RadioButton) confirm.findViewById(R.id.car_exterior_clean_yes)).setChecked(true);
        ((RadioButton) confirm.findViewById(R.id.car_interior_clean_yes)).setChecked(true);
        ((RadioButton) confirm.findViewById(R.id.car_total_yes)).setChecked(true);
        confirm.findViewById(R.id.pickup_conferma_inner).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        return next(confirm, DrawerActivity.class);
    }

    /** J17: after the pickup the main screen shows the running rental with the server's figures, and stays. */
    @Test
    public void afterThePickupTheMainScreenShowsTheRunningRental() {
        DrawerActivity drawer = pickUpGA101AA();
        waitFor(() -> content(drawer) instanceof ActiveBookingFragment);
        waitFor(() -> text(drawer, R.id.txt_active_boogking_targa).equals("GA101AA"));
        JsonObject rental = rentalOf("GA101AA");
        assertEquals("PICKUP", rental.get("state").getAsString());
        waitFor(() -> text(drawer, R.id.txt_costo_text).equals(String.format(Locale.getDefault(), "%.2f", rental.get("cost").getAsDouble()) + " €"));
        assertEquals("0h 1m", text(drawer, R.id.txt_time_active));
        // the screen does not open itself again
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }
}
