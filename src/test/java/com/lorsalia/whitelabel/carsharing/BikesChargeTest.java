package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.InserisciBarcodeColonnineActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraAvvioRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraTerminaRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ReadBarcodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.RicaricaSessionActivity;
import com.lorsalia.whitelabel.carsharing.fragments.map.ChargingMapFragment;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J29 bikes, J30 the landing page, J31 the charging map, J32 charging a car; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BikesChargeTest extends AppTestSupport {

    private static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }

    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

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
        server.getData().getAsJsonObject("companySettings").getAsJsonObject("chargePoints").addProperty("carsharingUsage", false);
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> chargingMap(drawer) != null && ((List<?>) field(chargingMap(drawer), "chargePoints")).size() == 2);
        return drawer;
    }

    private JsonObject session(int index) {
        return server.getData().getAsJsonArray("chargeSessions").get(index).getAsJsonObject();
    }

    @Test
    public void chargeACarFromTheChargingMapByTypingTheConnectorsCodeAndStopIt() {
        DrawerActivity drawer = chargingMapScreen();
        locate(45.0705, 7.6865);
        waitFor(() -> ((com.lorsalia.whitelabel.carsharing.location.MapLocationFinder) field(chargingMap(drawer), "locationProvider")).getLastLocation() != null);
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.direct_ricarica_map_button).performClick();
        ProceduraAvvioRicaricaActivity intro = open(nextStarted(drawer), ProceduraAvvioRicaricaActivity.class);
        intro.confermaProceduraAvvioRicarica(null);
        Intent scan = nextStarted(intro);
        assertEquals(ReadBarcodeActivity.class.getName(), scan.getComponent().getClassName());
        // the scanner's "type the code" button hands the same extras on
        Intent typing = new Intent(scan).setClass(intro, InserisciBarcodeColonnineActivity.class);
        InserisciBarcodeColonnineActivity input = open(typing, InserisciBarcodeColonnineActivity.class);
        ((EditText) input.findViewById(R.id.barcode_presa)).setText("CB-001-1");
        input.onConfirmButtonClick(null);
        locate(45.0705, 7.6865);
        RicaricaSessionActivity charging = open(nextStarted(input), RicaricaSessionActivity.class);
        assertEquals("ACTIVE", session(1).get("status").getAsString());
        assertEquals("CB-001-1", session(1).get("connectorCode").getAsString());
        // the session follows the charger: starting, then in progress
        waitFor(() -> ((TextView) charging.findViewById(R.id.statoricarica_value)).getText().toString()
                .equals(charging.getString(R.string.stato_ricarica_in_corso)));
        assertEquals("Corso Vittorio Emanuele II 53, Torino",
                ((TextView) charging.findViewById(R.id.indirizzo_colonnina_value)).getText().toString());

        charging.findViewById(R.id.termina_ricarica_btn).performClick();
        ProceduraTerminaRicaricaActivity stop = open(nextStarted(charging), ProceduraTerminaRicaricaActivity.class);
        stop.confermaProceduraTerminaRicarica(null);
        waitFor(() -> session(1).get("chargingPhase").getAsString().equals("FINISHING"));
    }
}
