package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.ListaViaggiActivity;
import com.lorsalia.whitelabel.carsharing.activity.RoadAssistanceActivity;
import com.lorsalia.whitelabel.carsharing.activity.TariffeActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ListaRicaricheColonnineActivity;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J11 the drawer and its items, J12 the map; and the rules the map rests on (clusters, the layer filter). */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    /** Logs in with the location permission granted and waits until the server's vehicles are on the map. */
    private DrawerActivity mainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        waitFor(() -> mapFragment(drawer) != null && map(drawer) != null && !markers(drawer).isEmpty());
        return drawer;
    }

    private static BookingMapFragment mapFragment(DrawerActivity drawer) {
        for (Fragment fragment : drawer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookingMapFragment) {
                return (BookingMapFragment) fragment;
            }
        }
        return null;
    }

    private static GoogleMap map(DrawerActivity drawer) {
        return (GoogleMap) field(mapFragment(drawer), "map");
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(DrawerActivity drawer) {
        List<Marker> markers = (List<Marker>) field(map(drawer), "markers");
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    private static Marker marker(DrawerActivity drawer, String title) {
        for (Marker marker : markers(drawer)) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** What the map does with the user's tap: hands the marker to the listener the app set. */
    private static void tap(DrawerActivity drawer, Marker marker) {
        ((GoogleMap.OnMarkerClickListener) field(map(drawer), "onMarkerClickListener")).onMarkerClick(marker);
        ShadowLooper.idleMainLooper();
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

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void mapShowsTheServersVehiclesLotsNoticeAndUserAndATapOpensTheVehiclePanel() {
        DrawerActivity drawer = mainScreen();
        // the unread past-due bill of users/self/notifications
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(R.id.custom_alert_title).equals("Fattura scaduta"));
        assertEquals("La fattura n. 2024/0042, di importo 37.50 €, è scaduta il 15/4/2024. Ti preghiamo di saldarla al più presto.",
                dialogText(R.id.custom_alert_message));
        clickDialogButton(R.id.custom_alert_positive);
        // the shapes of the two available lots of users/self/parking_lots
        assertEquals(2, ((List<?>) field(map(drawer), "polygons")).size());

        locate(45.0705, 7.6865);
        waitFor(() -> map(drawer).getCameraPosition().zoom > 10);
        assertNotNull(field(mapFragment(drawer), "userLocationMarker"));
        // around the user the four available cars of vehicles/availables lie close: one cluster
        Marker cluster = null;
        for (Marker marker : markers(drawer)) {
            if (marker.getTitle() == null && Math.abs(marker.getPosition().latitude - 45.0705) > 1e-6) {
                cluster = marker;
            }
        }
        assertNotNull(cluster);
        assertTrue(marker(drawer, "GA101AA") == null);

        tap(drawer, cluster);
        for (String plate : new String[] {"GA101AA", "GA102BB", "GA103CC", "GA104DD"}) {
            assertNotNull(plate, marker(drawer, plate));
        }
        assertTrue(marker(drawer, "GA105EE") == null);

        tap(drawer, marker(drawer, "GA101AA"));
        View panel = drawer.findViewById(R.id.car_pop_fragment);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("GA101AA", ((TextView) drawer.findViewById(R.id.numero_targa_text_valore)).getText().toString());
    }

    /** The next screen the app starts, waiting for the request some items make first. */
    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void drawerItemsOpenTheirScreensOrPage() {
        DrawerActivity drawer = mainScreen();
        shadowOf(drawer).clearNextStartedActivities();
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(drawer.findViewById(R.id.navigation_drawer));
        ShadowLooper.idleMainLooper();
        ListView list = drawer.findViewById(R.id.drawer_list);
        // the ONDEMAND_CAR view leaves out the booking list
        Class<?>[] screens = {DrawerActivity.class, DrawerActivity.class, ListaRicaricheColonnineActivity.class,
                ListaViaggiActivity.class, RoadAssistanceActivity.class, TariffeActivity.class, null};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            if (screens[i] == null) {
                // the community asks first, then opens its page
                assertEquals(drawer.getString(R.string.facebook_title), dialogText(R.id.custom_alert_title));
                clickDialogButton(R.id.custom_alert_positive);
                Intent page = nextStarted(drawer);
                assertEquals(Intent.ACTION_VIEW, page.getAction());
                assertEquals(server.getBaseUrl() + "portal/community", page.getDataString());
            } else {
                assertEquals(screens[i].getName(), nextStarted(drawer).getComponent().getClassName());
            }
        }
    }
}
