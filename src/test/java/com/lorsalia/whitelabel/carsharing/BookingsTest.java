package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupBookingWebview;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;
import com.lorsalia.whitelabel.carsharing.activity.BookingListActivityV2;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.NextActiveBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J24-J28: booking a car, at a station, the bookings list and detail, changing and deleting a booking, availability. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingsTest.PostingWebView.class)
public class BookingsTest extends AppTestSupport {

    /** Robolectric's web view keeps the page a post goes to as it does a loaded one. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            loadUrl(url);
        }
    }

    /** Logs in and switches the map to the bookable cars' view. */
    private DrawerActivity bookingView() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // the map has loaded its cars and the past-due notice
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.custom_alert_positive);
        RadioButton radio = drawer.findViewById(R.id.bookingCarRadio);
        radio.setChecked(true);
        radio.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("BOOKING_CAR", RentalAppState.getInstance(drawer).getActiveAppView());
        return drawer;
    }

    /** The drawer item with the given title, tapped. */
    private static void drawerItem(DrawerActivity drawer, int title) {
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(drawer.findViewById(R.id.navigation_drawer));
        ShadowLooper.idleMainLooper();
        ListView list = drawer.findViewById(R.id.drawer_list);
        String wanted = drawer.getString(title).toUpperCase();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((com.lorsalia.whitelabel.carsharing.activity.drawer.DrawerItem) list.getAdapter().getItem(i)).getTitle().equals(wanted)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + wanted);
    }

    private static ListView bookingList(BookingListActivityV2 screen) {
        ListView list = screen.findViewById(R.id.booking_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** From the drawer's bookings item to the list, and the detail of its first booking. */
    private NextActiveBookingActivity firstBookingDetail(DrawerActivity drawer) {
        shadowOf(drawer).clearNextStartedActivities();
        drawerItem(drawer, R.string.bookinglist);
        BookingListActivityV2 screen = next(drawer, BookingListActivityV2.class);
        ListView list = bookingList(screen);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Lingotto", ((TextView) row.findViewById(R.id.txt_deposit_al)).getText().toString());
        assertEquals("GA107GG", ((TextView) row.findViewById(R.id.txt_vehicle_type_al)).getText().toString());
        row.findViewById(R.id.btn_open_car_al).performClick();
        NextActiveBookingActivity detail = next(screen, NextActiveBookingActivity.class);
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bookingsListOpensTheDetailAndTheCarIsUnlockedFromIt() {
        NextActiveBookingActivity detail = firstBookingDetail(bookingView());
        assertEquals("7002", text(detail, R.id.txt_active_booking_prn));
        assertEquals("01/02/2030 09:00", text(detail, R.id.txt_data_ritiro));
        assertEquals("01/02/2030 13:00", text(detail, R.id.txt_data_consegna));
        assertEquals("GA107GG", text(detail, R.id.vehicle_plate));
        detail.findViewById(R.id.unlockButton).performClick();
        // the app checks the rental state first, then scans the car's code
        Intent scan = nextStarted(detail);
        assertEquals(PickupQrCodeActivity.class.getName(), scan.getComponent().getClassName());
    }

    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void deletingABookingCancelsItAndReturnsToTheMap() {
        NextActiveBookingActivity detail = firstBookingDetail(bookingView());
        detail.findViewById(R.id.deleteBookingButton).performClick();
        assertEquals(detail.getString(R.string.map_cancella_prenotazione),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_title)).getText().toString());
        clickDialogButton(R.id.custom_alert_positive);
        Intent back = nextStarted(detail);
        assertEquals(DrawerActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("CANCELLED", booking(7002).get("state").getAsString());
    }

    /** The user's tap on the marker the map shows at the given place. */
    @SuppressWarnings("unchecked")
    private static Marker lotMarker(DrawerActivity drawer, LatLng place) {
        Fragment map = null;
        for (Fragment f : drawer.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookingMapFragment) map = f;
        }
        GoogleMap googleMap = (GoogleMap) field(map, "map");
        Marker[] found = new Marker[1];
        waitFor(() -> {
            List<Marker> markers = (List<Marker>) field(googleMap, "markers");
            synchronized (markers) {
                for (Marker m : markers) if (place.equals(m.getPosition())) found[0] = m;
            }
            return found[0] != null;
        });
        ((GoogleMap.OnMarkerClickListener) field(googleMap, "onMarkerClickListener")).onMarkerClick(found[0]);
        ShadowLooper.idleMainLooper();
        return found[0];
    }

    /** "dd/MM HH:mm", as the date picker writes the booking form's fields, some days from now. */
    private static String inDays(int days, int hour) {
        return new SimpleDateFormat("dd/MM", Locale.ITALY).format(new Date(System.currentTimeMillis() + days * 86400000L))
                + String.format(" %02d:00", hour);
    }

    /** What the web view's browser does with the page the app opened: returns the URL the page leads to after a tap on the link. */
    private static String follow(String url, String linkId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        String href = m.group(1).replace("&amp;", "&");
        return href.startsWith("/") ? new URL(new URL(url), href).toString() : href;
    }

    @Test
    public void bookingACarAtALotOfTheMapGoesThroughThePortalAndIsListed() throws Exception {
        DrawerActivity drawer = bookingView();
        lotMarker(drawer, new LatLng(45.0325, 7.666));
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.btnAnnulla).performClick();
        CreateBookingActivity form = next(drawer, CreateBookingActivity.class);
        ((EditText) form.findViewById(R.id.ed_new_booking_date_pickup)).setText(inDays(2, 9));
        ((EditText) form.findViewById(R.id.ed_new_booking_date_delivery)).setText(inDays(2, 12));
        // the form asks for a type of car: the compact one
        ((Spinner) form.findViewById(R.id.spn__new_booking_vehicle)).setSelection(2);
        form.findViewById(R.id.search_booking_button).performClick();
        PickupBookingWebview web = next(form, PickupBookingWebview.class);
        WebView view = web.findViewById(R.id.activity_pickup_webview);
        String page = shadowOf(view).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.getBaseUrl() + "portal/booking?") && page.contains("&parkingLotId=4&"));
        // the portal's page offers the compact car of the lot; its "book" link makes the booking and leads to the page the app waits for
        String done = follow(follow(page, "book"), "done");
        assertTrue(done, done.contains("bookingId="));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, done);
        Intent map = nextStarted(web);
        assertEquals(DrawerActivity.class.getName(), map.getComponent().getClassName());
        long id = Long.parseLong(done.substring(done.indexOf("bookingId=") + 10));
        JsonObject made = booking(id);
        assertEquals("OPEN", made.get("state").getAsString());
        assertEquals(4, made.get("parkingLotId").getAsInt());
        assertEquals(107, made.get("vehicleId").getAsInt());

        // the new booking is listed with the old one
        DrawerActivity again = Robolectric.buildActivity(DrawerActivity.class, map).setup().get();
        drawerItem(again, R.string.bookinglist);
        assertEquals(2, bookingList(next(again, BookingListActivityV2.class)).getAdapter().getCount());
    }

    private JsonObject booking(long id) {
        for (JsonElement b : server.getData().getAsJsonArray("bookings")) {
            if (b.getAsJsonObject().get("bookingId").getAsLong() == id) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }
}
