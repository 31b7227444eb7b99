/*
 * Drives the car-sharing app's booking screens under Robolectric against a test server whose JSON
 * data each test seeds beforehand and reads back afterwards. Tests log in through bookingView,
 * then reach the booking list and detail through firstBookingDetail or the booking form through
 * bookingForm, act on a screen, and check the server's bookings or rentals through booking(id) or
 * its rentals array. The shadowed web view does not run the portal's pages, so follow fetches them
 * over HTTP and the final URL is handed to the web view client by hand. A system property switches
 * spinner selection to phone behaviour before each test and is cleared after it.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupBookingWebview;
import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;
import com.lorsalia.whitelabel.carsharing.activity.BookingListActivityV2;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.NextActiveBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.google.gson.JsonElement;
import com.lorsalia.whitelabel.carsharing.activity.B2BModifyBookingActivity;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.VehicleType;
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

import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowToast;

/** Booking a car, at a station, the bookings list and detail, changing and deleting a booking, availability. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingsTest.PostingWebView.class)
public class BookingsTest extends AppTestSupport {

    /** Robolectric's web view keeps the page a post goes to as it does a loaded one. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The post body is ignored and only the URL is recorded, so getLastLoadedUrl returns the
         * portal page the app posted to, which the portal tests read.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // loadUrl runs on this shadow, so the posted URL becomes the last loaded one.
            loadUrl(url);
        }
    }

    /** Spinners tell their listeners of a new selection as on the phone, not on each setSelection (Robolectric's default). */
    @Before
    public void phoneSpinners() {
        // System properties are shared by the whole JVM, so the property is set before every test
        // here and removed again after it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Pairs with phoneSpinners so later test classes get Robolectric's own spinner behaviour back.
     */
    @After
    public void robolectricSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Logs in and switches the map to the bookable cars' view. */
    private DrawerActivity bookingView() {
        // The test account's credentials; the returned drawer is the screen every booking test
        // starts from.
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // the map has loaded its cars and the past-due notice
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The notice's positive button closes it, so later taps reach the map screen and not the
        // dialog.
        clickDialogButton(R.id.custom_alert_positive);
        RadioButton radio = drawer.findViewById(R.id.bookingCarRadio);
        // setChecked sets the radio's state and performClick fires its click listener; the
        // assertion below checks that together they switched the app's view.
        radio.setChecked(true);
        radio.performClick();
        // Runs the work queued on the main looper, so the app state is updated before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("BOOKING_CAR", RentalAppState.getInstance(drawer).getActiveAppView());
        return drawer;
    }

    /** The drawer item with the given title, tapped. */
    private static void drawerItem(DrawerActivity drawer, int title) {
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(drawer.findViewById(R.id.navigation_drawer));
        // Lets the drawer open before its list is read.
        ShadowLooper.idleMainLooper();
        ListView list = drawer.findViewById(R.id.drawer_list);
        // Matched with equals against DrawerItem.getTitle(), which is compared in upper case, so a
        // resource title in another case would never match without this.
        String wanted = drawer.getString(title).toUpperCase();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row view is built only to pass to performItemClick, with the position also used as
            // the item id.
            View row = list.getAdapter().getView(i, null, list);
            if (((com.lorsalia.whitelabel.carsharing.activity.drawer.DrawerItem) list.getAdapter().getItem(i)).getTitle().equals(wanted)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reached only when no item's title matches, so a missing menu entry fails the test here
        // and not later.
        throw new AssertionError("no drawer item " + wanted);
    }

    private static ListView bookingList(BookingListActivityV2 screen) {
        ListView list = screen.findViewById(R.id.booking_listview);
        // Waits for at least one row because the list is filled after its data arrives; callers
        // count the rows only after that.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** From the drawer's bookings item to the list, and the detail of its first booking. */
    private NextActiveBookingActivity firstBookingDetail(DrawerActivity drawer) {
        // Clears intents started before the tap, so the activity read next is the list this drawer
        // item opens.
        shadowOf(drawer).clearNextStartedActivities();
        drawerItem(drawer, R.string.bookinglist);
        BookingListActivityV2 screen = next(drawer, BookingListActivityV2.class);
        ListView list = bookingList(screen);
        // The seeded data gives the logged-in user exactly one booking.
        assertEquals(1, list.getAdapter().getCount());
        // Creates the list's child views, without which getChildAt(0) would have no row to read.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Lingotto", ((TextView) row.findViewById(R.id.txt_deposit_al)).getText().toString());
        assertEquals("GA107GG", ((TextView) row.findViewById(R.id.txt_vehicle_type_al)).getText().toString());
        // The row's open button leads to the detail of that booking.
        row.findViewById(R.id.btn_open_car_al).performClick();
        NextActiveBookingActivity detail = next(screen, NextActiveBookingActivity.class);
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bookingsListOpensTheDetailAndTheCarIsUnlockedFromIt() throws Exception {
        NextActiveBookingActivity detail = firstBookingDetail(bookingView());
        // The detail shows the seeded booking 7002: its number, pickup and return times with the
        // year, and the car's plate.
        assertEquals("7002", text(detail, R.id.txt_active_booking_prn));
        assertEquals("01/02/2030 09:00", text(detail, R.id.txt_data_ritiro));
        assertEquals("01/02/2030 13:00", text(detail, R.id.txt_data_consegna));
        assertEquals("GA107GG", text(detail, R.id.vehicle_plate));
        // The detail's create button starts the booking form; only the started intent's class is
        // checked.
        detail.findViewById(R.id.btn_create_booking).performClick();
        assertEquals(CreateBookingActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        detail.findViewById(R.id.unlockButton).performClick();
        // the app checks the rental state first, then scans the car's code: the rental of the booking starts
        Intent scan = nextStarted(detail);
        assertEquals(PickupQrCodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is built from the intent the detail started and shown a frame with the car's
        // code.
        show(Robolectric.buildActivity(PickupQrCodeActivity.class, scan).setup().get(), qrFrame("QR-GA107GG"));
        // Done once the server holds a rental linked to booking 7002 in PICKUP state, the sign
        // that the scan started the rental.
        waitFor(() -> {
            for (JsonElement r : server.getData().getAsJsonArray("rentals")) {
                JsonObject o = r.getAsJsonObject();
                if (o.has("bookingId") && o.get("bookingId").getAsLong() == 7002 && "PICKUP".equals(o.get("state").getAsString())) return true;
            }
            return false;
        });
    }

    private static Intent nextStarted(Activity from) {
        // A one-slot array lets the lambda hand its result out, since a lambda cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity also removes the intent from the queue, so each call sees the
        // next one.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A booking car that is free shows on the map of the booking view. */
    @Test
    public void theBookingViewShowsAFreeBookingCar() {
        // Marks the vehicle entry at index 6 available before login, so the map loads it as a free
        // car.
        server.getData().getAsJsonArray("vehicles").get(6).getAsJsonObject().addProperty("available", true);
        // lotMarker also taps the marker; a non-null result means a marker stands at exactly these
        // coordinates.
        assertNotNull(lotMarker(bookingView(), new LatLng(45.0326, 7.6662)));
    }

    /** An approved booking can no longer be changed from its detail. */
    @Test
    public void anApprovedBookingCannotBeChangedFromItsDetail() {
        // Adding an authorized approval to the second booking entry before login is what makes the
        // detail treat it as approved.
        server.getData().getAsJsonArray("bookings").get(1).getAsJsonObject()
                .add("approval", JsonParser.parseString("{\"authorized\": true, \"authorizedBy\": \"system\"}"));
        NextActiveBookingActivity detail = firstBookingDetail(bookingView());
        // Changing is disabled while unlocking stays possible for the approved booking.
        assertFalse(detail.findViewById(R.id.modifyBookingButton).isEnabled());
        assertTrue(detail.findViewById(R.id.unlockButton).isEnabled());
    }

    @Test
    public void deletingABookingCancelsItAndReturnsToTheMap() {
        NextActiveBookingActivity detail = firstBookingDetail(bookingView());
        detail.findViewById(R.id.deleteBookingButton).performClick();
        // The delete button first asks for confirmation in the app's custom dialog, checked by its
        // title.
        assertEquals(detail.getString(R.string.map_cancella_prenotazione),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_title)).getText().toString());
        // Confirming cancels the booking and sends the detail back to the drawer's map.
        clickDialogButton(R.id.custom_alert_positive);
        Intent back = nextStarted(detail);
        assertEquals(DrawerActivity.class.getName(), back.getComponent().getClassName());
        // The server's copy of the booking, not the screen, proves the cancellation.
        assertEquals("CANCELLED", booking(7002).get("state").getAsString());
    }

    /** The user's tap on the marker the map shows at the given place. */
    @SuppressWarnings("unchecked")
    private static Marker lotMarker(DrawerActivity drawer, LatLng place) {
        // Scans all fragments of the drawer; the last BookingMapFragment found is used.
        Fragment map = null;
        for (Fragment f : drawer.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookingMapFragment) map = f;
        }
        // field reads the fragment member named "map", the GoogleMap the app draws its markers on.
        GoogleMap googleMap = (GoogleMap) field(map, "map");
        Marker[] found = new Marker[1];
        waitFor(() -> {
            List<Marker> markers = (List<Marker>) field(googleMap, "markers");
            // Iterates while holding the list's own monitor; the last marker whose position equals
            // place is kept.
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
        // Adds days as milliseconds (86400000 per day, long arithmetic so large counts cannot
        // overflow int) to now; negative days give past dates. On 10 March, inDays(2, 9) gives
        // "12/03 09:00". The year is not part of the text.
        return new SimpleDateFormat("dd/MM", Locale.ITALY).format(new Date(System.currentTimeMillis() + days * 86400000L))
                + String.format(" %02d:00", hour);
    }

    /** What the web view's browser does with the page the app opened: returns the URL the page leads to after a tap on the link. */
    private static String follow(String url, String linkId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Reads the whole response body as UTF-8 text.
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Matches only an anchor whose id attribute comes directly before its href; the page is
        // the failure message when no link matches.
        Matcher m = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // Turns HTML-escaped ampersands back into query separators.
        String href = m.group(1).replace("&amp;", "&");
        return href.startsWith("/") ? new URL(new URL(url), href).toString() : href;
    }

    @Test
    public void bookingACarAtALotOfTheMapGoesThroughThePortalAndIsListed() throws Exception {
        DrawerActivity drawer = bookingView();
        CreateBookingActivity form = bookingForm(drawer);
        ((EditText) form.findViewById(R.id.ed_new_booking_date_pickup)).setText(inDays(2, 9));
        ((EditText) form.findViewById(R.id.ed_new_booking_date_delivery)).setText(inDays(2, 12));
        // the form asks for a type of car: the compact one
        ((Spinner) form.findViewById(R.id.spn__new_booking_vehicle)).setSelection(2);
        // This button hands the search to the web portal, unlike pickUpButton, which uses the
        // app's own search.
        form.findViewById(R.id.search_booking_button).performClick();
        PickupBookingWebview web = next(form, PickupBookingWebview.class);
        WebView view = web.findViewById(R.id.activity_pickup_webview);
        String page = shadowOf(view).getLastLoadedUrl();
        // The "&" on both sides of parkingLotId=4 means the lot is neither the first nor the last
        // query parameter.
        assertTrue(page, page.startsWith(server.getBaseUrl() + "portal/booking?") && page.contains("&parkingLotId=4&"));
        // the portal's page offers the compact car of the lot; its "book" link makes the booking and leads to the page the app waits for
        String done = follow(follow(page, "book"), "done");
        // The final URL of the portal must name the booking it made.
        assertTrue(done, done.contains("bookingId="));
        // Handing the final URL to the web view client is how the app learns the portal finished.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, done);
        Intent map = nextStarted(web);
        assertEquals(DrawerActivity.class.getName(), map.getComponent().getClassName());
        // Skips the 10 characters of "bookingId=" and parses the rest, so the id must be the URL's
        // last parameter: "...done?bookingId=7003" gives 7003.
        long id = Long.parseLong(done.substring(done.indexOf("bookingId=") + 10));
        JsonObject made = booking(id);
        // The new booking is open, at lot 4 and for vehicle 107, the compact car the portal
        // offered.
        assertEquals("OPEN", made.get("state").getAsString());
        assertEquals(4, made.get("parkingLotId").getAsInt());
        assertEquals(107, made.get("vehicleId").getAsInt());

        // the new booking is listed with the old one
        DrawerActivity again = Robolectric.buildActivity(DrawerActivity.class, map).setup().get();
        drawerItem(again, R.string.bookinglist);
        // Two bookings: the seeded one and the one just made.
        assertEquals(2, bookingList(next(again, BookingListActivityV2.class)).getAdapter().getCount());
    }

    /** The booking form, from the panel of the lot on the map. */
    private static CreateBookingActivity bookingForm(DrawerActivity drawer) {
        // Tapping the lot's marker opens its panel on the map.
        lotMarker(drawer, new LatLng(45.0325, 7.666));
        // Clears older intents so next returns the form this panel button starts.
        shadowOf(drawer).clearNextStartedActivities();
        // btnAnnulla is the panel button that opens the booking form.
        drawer.findViewById(R.id.btnAnnulla).performClick();
        return next(drawer, CreateBookingActivity.class);
    }

    /** The form's dates and the compact car, searched with the app's own search; the solution found is confirmed. */
    private static void searchAndConfirm(CreateBookingActivity form, String pickup, String delivery) {
        ((EditText) form.findViewById(R.id.ed_new_booking_date_pickup)).setText(pickup);
        ((EditText) form.findViewById(R.id.ed_new_booking_date_delivery)).setText(delivery);
        ((Spinner) form.findViewById(R.id.spn__new_booking_vehicle)).setSelection(2);
        // pickUpButton runs the app's own search; its result comes back as a confirmation dialog,
        // not a web page.
        form.findViewById(R.id.pickUpButton).performClick();
        // Waits for a CustomAlertDialog titled with the confirm label, so an unrelated dialog
        // cannot satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && form.getString(R.string.label_new_booking_confirm).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_title)).getText().toString()));
        clickDialogButton(R.id.custom_alert_positive);
        // The form finishes once the booking is confirmed.
        waitFor(form::isFinishing);
    }

    @Test
    public void theAppsOwnSearchBooksTwoPeriodsAndBothAreListed() {
        DrawerActivity drawer = bookingView();
        // First booking two days ahead, 09:00 to 12:00.
        searchAndConfirm(bookingForm(drawer), inDays(2, 9), inDays(2, 12));
        // the second from the list's booking button
        shadowOf(drawer).clearNextStartedActivities();
        drawerItem(drawer, R.string.bookinglist);
        BookingListActivityV2 list = next(drawer, BookingListActivityV2.class);
        // The list's booking button appears only once the list screen has built it.
        waitFor(() -> list.findViewById(R.id.pickUpButton) != null);
        list.findViewById(R.id.pickUpButton).performClick();
        // The second period is a day later, so the two bookings do not overlap.
        searchAndConfirm(next(list, CreateBookingActivity.class), inDays(3, 9), inDays(3, 12));
        shadowOf(drawer).clearNextStartedActivities();
        drawerItem(drawer, R.string.bookinglist);
        // Three rows: the seeded booking and the two made here.
        assertEquals(3, bookingList(next(drawer, BookingListActivityV2.class)).getAdapter().getCount());
    }

    /** The date picker the form opened on the tapped field, confirmed as it opens; returns the field's text. */
    private static String pickDate(CreateBookingActivity form, int field) {
        // Tapping the field opens the picker, which the form adds under the tag "TAG".
        form.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag("TAG");
        // OK is pressed without changes, so the field gets the value the picker opened on.
        picker.getView().findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        return ((EditText) form.findViewById(field)).getText().toString();
    }

    @Test
    public void theFormRefusesEmptyDatesAndOpensTheReturnPickerOnThePickupDate() {
        CreateBookingActivity form = bookingForm(bookingView());
        // With empty dates, both the portal search and the app's own search are refused with the
        // same toast.
        form.findViewById(R.id.search_booking_button).performClick();
        assertEquals(form.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
        // Clears the first toast, so the second check proves that pickUpButton raised its own.
        ShadowToast.reset();
        form.findViewById(R.id.pickUpButton).performClick();
        assertEquals(form.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
        String pickup = pickDate(form, R.id.ed_new_booking_date_pickup);
        String delivery = pickDate(form, R.id.ed_new_booking_date_delivery);
        // Only the parts before the space are compared: the return picker opens on the pickup's
        // day, whatever the hour.
        assertEquals(pickup.split(" ")[0], delivery.split(" ")[0]);
    }

    /** A booking started at a lot is a new one: a past period is refused before the portal opens. */
    @Test
    public void theFormAtALotRefusesAPastPeriod() {
        CreateBookingActivity form = bookingForm(bookingView());
        ((EditText) form.findViewById(R.id.ed_new_booking_date_pickup)).setText(inDays(-2, 9));
        ((EditText) form.findViewById(R.id.ed_new_booking_date_delivery)).setText(inDays(-2, 12));
        ((Spinner) form.findViewById(R.id.spn__new_booking_vehicle)).setSelection(2);
        // The period lies two days in the past, and the portal search refuses it.
        form.findViewById(R.id.search_booking_button).performClick();
        assertEquals(form.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
        // No activity was started, so the portal never opened.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theReturnPickerOpensOnTheQuarterHourAlreadyChosen() {
        CreateBookingActivity form = bookingForm(bookingView());
        ((EditText) form.findViewById(R.id.ed_new_booking_date_pickup)).setText(inDays(2, 9));
        // Only the time holds ":00", since the day and month are split by "/": "12/03 10:00"
        // becomes "12/03 10:45".
        String delivery = inDays(2, 10).replace(":00", ":45");
        ((EditText) form.findViewById(R.id.ed_new_booking_date_delivery)).setText(delivery);
        // Confirming the unchanged picker keeps 10:45, so the picker opened on that quarter hour
        // and did not round it.
        assertEquals(delivery, pickDate(form, R.id.ed_new_booking_date_delivery));
    }

    /** The portal the web view opened for the change of booking 7002: its booking page, confirmed; the map the app goes back to. */
    private Intent confirmChangeOnThePortal(Activity from) throws Exception {
        PickupBookingWebview web = next(from, PickupBookingWebview.class);
        WebView view = web.findViewById(R.id.activity_pickup_webview);
        String page = shadowOf(view).getLastLoadedUrl();
        // A change carries the booking's id in the portal URL; a new booking would not.
        assertTrue(page, page.contains("modifyBookingId=7002"));
        // The booking page's "book" link, then the "done" page, is handed to the web view client
        // as the portal's end.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, follow(follow(page, "book"), "done"));
        Intent map = nextStarted(web);
        assertEquals(DrawerActivity.class.getName(), map.getComponent().getClassName());
        return map;
    }

    @Test
    public void changingTheReturnDateFromTheDetailShowsTheNewDate() throws Exception {
        NextActiveBookingActivity detail = firstBookingDetail(bookingView());
        detail.findViewById(R.id.modifyBookingButton).performClick();
        CreateBookingActivity form = next(detail, CreateBookingActivity.class);
        // The form opened from the detail shows the modify title, not the new-booking one.
        assertEquals(form.getString(R.string.title_modify_booking), text(form, R.id.txt_title_create_booking));
        EditText delivery = form.findViewById(R.id.ed_new_booking_date_delivery);
        // The form is filled from the booking with the day, month and time, without the year.
        assertEquals("01/02 13:00", delivery.getText().toString());
        delivery.setText("01/02 15:00");
        form.findViewById(R.id.search_booking_button).performClick();
        Intent map = confirmChangeOnThePortal(form);
        // the fields carry no year: the app books in the current one
        String year = new SimpleDateFormat("yyyy", Locale.ITALY).format(new Date());
        DrawerActivity again = Robolectric.buildActivity(DrawerActivity.class, map).setup().get();
        // The detail of the listed booking now ends at 15:00 on the same day.
        assertEquals("01/02/" + year + " 15:00", text(firstBookingDetail(again), R.id.txt_data_consegna));
    }

    /** From the running booking: the modify screen as ActiveBookingFragment opens it (its modify button; the lead joins it through the running booking). */
    @Test
    public void changingTheReturnDateOfTheRunningBookingGoesThroughThePortal() throws Exception {
        // mario drives the car of his booking 7002 (the company's first view: bookable cars)
        JsonArray views = server.getData().getAsJsonObject("companySettings").getAsJsonArray("views");
        // Removes the first view and appends it at the end of the company's views.
        views.add(views.remove(0));
        // A rental in PICKUP state for booking 7002 makes the app show it as running after login.
        server.getData().getAsJsonArray("rentals").add(JsonParser.parseString("{rentalId:9103,userId:1,vehicleId:'107',plate:'GA107GG',"
                + "state:'PICKUP',serviceType:'BOOKING_CAR',bookingId:7002,startDate:'2030-02-01T09:00:00.000+0000',startMillis:0,parkingLotId:4}"));
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // Waits until the running booking's panel is visible and shows booking 7002, so the tap
        // reaches the right booking.
        waitFor(() -> drawer.findViewById(R.id.btn_modifica_prenotazione) != null
                && drawer.findViewById(R.id.btn_modifica_prenotazione).isShown()
                && "7002".equals(((TextView) drawer.findViewById(R.id.txt_pnr)).getText().toString()));
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.btn_modifica_prenotazione).performClick();
        // The running booking's modify button opens B2BModifyBookingActivity, not the booking
        // form.
        B2BModifyBookingActivity screen = next(drawer, B2BModifyBookingActivity.class);
        EditText delivery = screen.findViewById(R.id.bb_et_dropoffDate);
        assertEquals("01/02 13:00", delivery.getText().toString());
        delivery.setText("01/02 16:00");
        screen.findViewById(R.id.btn_search_booking).performClick();
        confirmChangeOnThePortal(screen);
        // Only the date and hour of the server's new end are checked, not the year; the end date
        // itself is the failure message.
        assertTrue(booking(7002).get("endDate").getAsString(), booking(7002).get("endDate").getAsString().contains("-02-01T16:00"));
    }

    private JsonObject booking(long id) {
        // Linear search of the server's bookings; the first entry with the id wins, and null comes
        // back when none matches.
        for (JsonElement b : server.getData().getAsJsonArray("bookings")) {
            if (b.getAsJsonObject().get("bookingId").getAsLong() == id) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }
}
