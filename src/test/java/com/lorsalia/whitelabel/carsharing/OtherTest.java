/*
 * Robolectric tests that log a user in against the in-memory server held by the base class, then
 * drive push messages, the model catalogue, the vehicle list and its pop-ups, the wait screen and
 * the request tasks. Results are checked on screen, in the shadow NotificationManager, or in the
 * server's JSON data, which the app's requests change in place. Push messages go straight into the
 * messaging services, built and started by Robolectric on the test thread. Tasks go through run(),
 * which gives each task a PendingIntent owned by an Answer receiver and then waits until that
 * receiver has caught the reply.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.gms.maps.model.LatLng;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.CarPopActivity;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.FiatWorldActivity;
import com.lorsalia.whitelabel.carsharing.activity.FiatWorldDetailActivity;
import com.lorsalia.whitelabel.carsharing.activity.ListaVeicoliActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.WaitActivity;
import com.lorsalia.whitelabel.carsharing.firebase.NotificationService;
import com.lorsalia.whitelabel.carsharing.fragments.CarBookingFragment;
import com.lorsalia.whitelabel.carsharing.fragments.DropoffInfoFragment;
import com.lorsalia.whitelabel.carsharing.gcm.PushIntentService;
import com.lorsalia.whitelabel.carsharing.model.Account;
import com.lorsalia.whitelabel.carsharing.model.Invoices;
import com.lorsalia.whitelabel.carsharing.model.VehicleModel;
import com.lorsalia.whitelabel.carsharing.model.b2c_model.B2C_MapHandler;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.AbstractRequestTask;
import com.lorsalia.whitelabel.carsharing.task.AccountRetrieveTask;
import com.lorsalia.whitelabel.carsharing.task.DepositiTask;
import com.lorsalia.whitelabel.carsharing.task.DettaglioNoleggioTask;
import com.lorsalia.whitelabel.carsharing.task.DettaglioVeicoloNoleggioTask;
import com.lorsalia.whitelabel.carsharing.task.FattureTask;
import com.lorsalia.whitelabel.carsharing.task.ReportMailPenaleTask;
import com.lorsalia.whitelabel.carsharing.task.ReportMailTask;
import com.lorsalia.whitelabel.carsharing.task.RequestTask;
import com.lorsalia.whitelabel.carsharing.task.StoricoNoleggiTask;
import com.lorsalia.whitelabel.carsharing.task.VehicleModelsTask;
import com.lorsalia.whitelabel.carsharing.task.VehicleWithIdTask;
import com.lorsalia.whitelabel.carsharing.task.VehiclesTask;


import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Push, Fiat World, vehicles near me and pop-ups, the tasks no screen calls yet. */
@RunWith(RobolectricTestRunner.class)
public class OtherTest extends AppTestSupport {

    /**
     * Robolectric's Application for the running test; the helpers below use it wherever a Context,
     * a system service or the app's SharedPreferences is needed.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the live settings object, not a copy, of the user at this index in the server's
     * users array, so each read sees what the app has sent since; index 0 is the account whose
     * push token the tests expect to change after logIn.
     */
    private JsonObject settingsOf(int user) {
        return server.getData().getAsJsonArray("users").get(user).getAsJsonObject().getAsJsonObject("settings");
    }

    /** A data message as Play services hands it to the app's messaging service. */
    private static void deliverFcm(String code) {
        // Building the service with this intent and calling startCommand runs its handling at
        // once; the from and code extras are what a topic data message carries, and code picks
        // which notice the app shows.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        message.putExtra("from", "/topics/all");
        message.putExtra("code", code);
        Robolectric.buildService(NotificationService.class, message).create().startCommand(0, 1);
    }

    /**
     * The NEW_TOKEN action sends the same service down its token path instead of the message path,
     * with the token as an extra.
     */
    private static void newFcmToken(String token) {
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void vehicleAssignedPushFetchesTheBookingKeysAndExpiryDropsThem() throws Exception {
        // Bluetooth is enabled in the server's company settings before the login; the key fetch
        // checked below belongs to the Bluetooth opening.
        JsonObject data = server.getData();
        data.getAsJsonObject("companySettings").addProperty("bluetoothEnabled", true);
        // mario's booking has its car (GA106FF) and he is driving it
        data.getAsJsonArray("bookings").get(0).getAsJsonObject().addProperty("userId", 1);
        // A PICKUP rental for booking 7001 ties that booking to the car GA106FF; the expected
        // IDBLE token below is "CS-" followed by this plate.
        data.getAsJsonArray("rentals").add(JsonParser.parseString("{rentalId:9101,userId:1,vehicleId:'106',plate:'GA106FF',"
                + "state:'PICKUP',serviceType:'BOOKING_CAR',bookingId:7001,startDate:'2030-01-10T08:00:00.000+0000',startMillis:0,"
                + "parkingLotId:3,pickupIdParkingLot:3}"));
        logIn("mario.rossi@example.com", "password1");
        // The app's state file, where the booking's keys are stored under keys ending in the
        // booking id, here 7001.
        SharedPreferences state = app().getSharedPreferences(app().getString(R.string.stato_applicazione_file_key), Context.MODE_PRIVATE);

        deliverFcm("ASSEGNAZIONE_VEICOLO");
        // The messaging-service notices are posted under id 0, so each new one replaces the last;
        // the title is always the app's name.
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("A vehicle has been assigned to your booking", shadowOf(shown).getContentText());
        assertEquals(app().getString(R.string.app_name), shadowOf(shown).getContentTitle());
        // The keys arrive from a server request that the push starts in the background, so the
        // test waits for them instead of asserting at once.
        waitFor(() -> state.contains("OPEN_TOKEN_7001"));
        assertEquals("CS-GA106FF", state.getString("IDBLE_TOKEN_7001", null));

        // The expiry notice removes the keys and the stored booking id before the service call
        // returns, which is why these asserts need no wait.
        deliverFcm("SCADENZA_BOOKING");
        assertEquals("Your booking has expired", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText());
        assertFalse(state.contains("OPEN_TOKEN_7001"));
        assertFalse(state.contains("STATO_APPLICAZIONE_ID_BOOKING"));
    }

    @Test
    public void gcmMessageShowsItsNotificationAndBillNoticesReachTheApp() throws Exception {
        logIn("mario.rossi@example.com", "password1");
        // Each row holds the push code, the expected title and the expected text; a null text
        // means the notice has a title only.
        String[][] cases = {
                {"PRE_PICKUP_EXPIRED", "Prenotazione scaduta", "La prenotazione dell'auto è scaduta."},
                {"PAST_DUE_BILL", "Fattura scaduta", null},
                {"INSOLVENT", "Pagamento non riuscito", null}};
        for (String[] c : cases) {
            // The legacy receive broadcast is limited to the app's package; its receiver only
            // starts PushIntentService, and Robolectric records that start without running it, so
            // the test starts the service itself from the recorded intent.
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
            push.putExtra("message_type", "gcm").putExtra("code", c[0]).putExtra("idNoleggio", "9001");
            app().sendOrderedBroadcast(push, null);
            waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
            Intent started = shadowOf(app()).getNextStartedService();
            assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(PushIntentService.class, started).create().startCommand(0, 1);
            // These notices use id 2 and the previous case's notice stays there, so each case
            // waits until the slot carries its own title.
            waitFor(() -> shadowOf(notifications()).getNotification(2) != null
                    && c[1].equals(shadowOf(shadowOf(notifications()).getNotification(2)).getContentTitle()));
            assertEquals(c[2], shadowOf(shadowOf(notifications()).getNotification(2)).getContentText());
        }
        // the bill notices are also broadcast to the open screens, under their code
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "PAST_DUE_BILL".equals(i.getAction())));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "INSOLVENT".equals(i.getAction())));
        // a code the app does not know shows nothing new
        notifications().cancelAll();
        Intent unknown = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm").putExtra("code", "SOMETHING_ELSE");
        Robolectric.buildService(PushIntentService.class, unknown).create().startCommand(0, 1);
        Thread.sleep(300);
        assertNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void newPushTokenIsSavedOnTheServerAndSentAgainAfterAReboot() throws Exception {
        logIn("mario.rossi@example.com", "password1");
        // A token that arrives while logged in is written to the user's server settings by a
        // background request.
        newFcmToken("token-1");
        waitFor(() -> "token-1".equals(settingsOf(0).get("mobilePushNotificationId").getAsString()));

        // the server forgets it; the same token again is not re-sent...
        settingsOf(0).addProperty("mobilePushNotificationId", "");
        restartProcess();
        newFcmToken("token-1");
        Thread.sleep(500);
        assertEquals("", settingsOf(0).get("mobilePushNotificationId").getAsString());
        // ...until the phone restarts: then it is registered again
        restartProcess();
        // The boot broadcast is handled on the main looper, which is idled before the token
        // arrives; after it the same token counts as new and goes to the server.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        ShadowLooper.idleMainLooper();
        newFcmToken("token-1");
        waitFor(() -> "token-1".equals(settingsOf(0).get("mobilePushNotificationId").getAsString()));
    }

    @Test
    public void aPushTokenThatCameBeforeTheLoginReachesTheServerAtTheLogin() {
        // No one is logged in yet, so the app holds this token and sends it once the login below
        // has finished.
        newFcmToken("token-0");
        logIn("mario.rossi@example.com", "password1");
        waitFor(() -> "token-0".equals(settingsOf(0).get("mobilePushNotificationId").getAsString()));
    }

    @Test
    public void fiatWorldListsTheModelsAndOpensOne() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        FiatWorldActivity fiat = fromTheMenu(drawer, R.id.action_fiat_world, FiatWorldActivity.class);
        GridView grid = fiat.findViewById(R.id.thumbGrid);
        // The grid gets its adapter only when the models request answers, so it is awaited before
        // counting the two models.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // getView with no view to reuse inflates a fresh cell, so position 1's name can be read
        // without laying out the grid.
        assertEquals("Fiat Panda", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.fiat_world_item_nome)).getText().toString());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        FiatWorldDetailActivity detail = next(fiat, FiatWorldDetailActivity.class);
        assertEquals("Fiat 500", ((TextView) detail.findViewById(R.id.fiat_world_detail_nome)).getText().toString());
        LinearLayout texts = detail.findViewById(R.id.fiat_world_testi_dettaglio);
        assertEquals(2, texts.getChildCount());
        assertEquals("1.2 benzina, 69 CV", ((TextView) texts.getChildAt(0).findViewById(R.id.descrizione)).getText().toString());
        // The button handler is called directly with no view; it opens the model's page as a VIEW
        // intent at the server's base URL plus the model's path.
        detail.onDiscoverMoreButtonClick(null);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.getBaseUrl() + "portal/fiat500", web.getDataString());
    }

    // ---------------------------------------------------------------- vehicles near me, pop-ups

    private JsonObject rentalOf(int user, String state) {
        // Linear scan for the first rental of this user in this state; null means none, which the
        // tests use to show that nothing was booked.
        for (JsonElement e : server.getData().getAsJsonArray("rentals")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("userId").getAsInt() == user && state.equals(r.get("state").getAsString())) return r;
        }
        return null;
    }

    /** The main screen's options menu opens the given screen. */
    private static <T extends android.app.Activity> T fromTheMenu(DrawerActivity drawer, int item, Class<T> screen) {
        // Earlier recorded starts are cleared so next() finds the screen opened by this menu item
        // and not one from the login.
        shadowOf(drawer).clearNextStartedActivities();
        assertTrue(shadowOf(drawer).clickMenuItem(item));
        return next(drawer, screen);
    }

    /** The main screen once its map shows the available cars, and its menu's list of them. */
    private ListaVeicoliActivity vehicleList() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // The list screen reads its cars from the shared map handler, so the main screen's first
        // vehicle load must have filled it before the menu is used.
        waitFor(() -> B2C_MapHandler.getInstance(app()).getVehiclesList() != null && !B2C_MapHandler.getInstance(app()).getVehiclesList().isEmpty());
        return fromTheMenu(drawer, R.id.action_lista_veicoli, ListaVeicoliActivity.class);
    }

    @Test
    public void vehicleListReservesTheChosenCarFromWhereTheUserIs() {
        ListaVeicoliActivity list = vehicleList();
        List<Veicolo> cars = B2C_MapHandler.getInstance(app()).getVehiclesList();
        ListView rows = list.findViewById(R.id.list);
        // populateItems lays out the rows so getChildAt works; row 0 is the header with the count,
        // and plates are shown spaced ("GA 102 BB") while the server stores them unspaced
        // ("GA102BB").
        shadowOf(rows).populateItems();
        assertEquals(cars.size() + " VEICOLI DISPONIBILI", ((TextView) rows.getChildAt(0).findViewById(R.id.availableText)).getText().toString());
        assertEquals("GA 102 BB", ((TextView) rows.getChildAt(2).findViewById(R.id.targa)).getText().toString());
        assertEquals("55%", ((TextView) rows.getChildAt(2).findViewById(R.id.fuel)).getText().toString());

        // "no" in the confirmation books nothing
        rows.getChildAt(2).findViewById(R.id.bookButton).performClick();
        // Declining the confirmation sends no request, so user 1 has no PRE_PICKUP rental
        // afterwards.
        clickDialogButton(R.id.custom_alert_negative);
        assertNull(rentalOf(1, "PRE_PICKUP"));

        rows.getChildAt(2).findViewById(R.id.bookButton).performClick();
        clickDialogButton(R.id.custom_alert_positive);
        // The booking goes out only once a location fix is known, so the fix is supplied after the
        // confirmation.
        locate(45.0703, 7.6869);
        waitFor(() -> rentalOf(1, "PRE_PICKUP") != null);
        assertEquals("GA102BB", rentalOf(1, "PRE_PICKUP").get("plate").getAsString());
        // After the booking the list opens the main screen, and the app's shared rental state
        // moves to PRE_PICKUP.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        next(list, DrawerActivity.class);
        assertEquals(RentalAppState.RentalState.PRE_PICKUP, RentalAppState.getInstance(app()).getRentalState());
    }

    /** A row scrolled out and reused for another car books the car it now shows. */
    @Test
    public void aReusedVehicleRowBooksTheCarItShows() {
        ListaVeicoliActivity list = vehicleList();
        ListView rows = list.findViewById(R.id.list);
        shadowOf(rows).populateItems();
        // Asking the adapter for position 3 while handing it row 2's view as the one to reuse
        // mimics a recycled row; the book button must then act on the car at position 3.
        View row = rows.getAdapter().getView(3, rows.getChildAt(2), rows);
        Veicolo car = (Veicolo) rows.getItemAtPosition(3);
        row.findViewById(R.id.bookButton).performClick();
        clickDialogButton(R.id.custom_alert_positive);
        locate(45.0703, 7.6869);
        waitFor(() -> rentalOf(1, "PRE_PICKUP") != null);
        assertEquals(car.getPlate(), rentalOf(1, "PRE_PICKUP").get("plate").getAsString());
    }

    @Test
    public void carPopShowsTheCarCardAndTheDropoffInfo() {
        ListaVeicoliActivity list = vehicleList();
        ListView rows = list.findViewById(R.id.list);
        shadowOf(rows).populateItems();
        // Tapping a car row opens CarPopActivity with the car card fragment, filled from the same
        // Veicolo the list holds at that position.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        CarPopActivity pop = next(list, CarPopActivity.class);
        Veicolo car = (Veicolo) rows.getItemAtPosition(1);
        assertTrue(pop.getSupportFragmentManager().findFragmentById(R.id.fragment_container_car_pop) instanceof CarBookingFragment);
        assertEquals(car.getPlate(), ((TextView) pop.findViewById(R.id.numero_targa_text_valore)).getText().toString());
        assertEquals(car.getParkingLot().getAddress(), ((TextView) pop.findViewById(R.id.indirizzo_veicolo)).getText().toString());
        pop.findViewById(R.id.dragger_close_car_pop).performClick();
        assertTrue(pop.isFinishing());

        // Started with a SCHEDA extra and a position instead of a car, the same activity shows the
        // drop-off info fragment in the same container.
        Intent dropoff = new Intent(app(), CarPopActivity.class).putExtra("SCHEDA", 99)
                .putExtra("LATITUDE", 45.07).putExtra("LONGITUDE", 7.68).putExtra("ACCURACY", 5f);
        CarPopActivity info = Robolectric.buildActivity(CarPopActivity.class, dropoff).setup().get();
        assertTrue(info.getSupportFragmentManager().findFragmentById(R.id.fragment_container_car_pop) instanceof DropoffInfoFragment);
    }

    @Test
    public void waitScreenCountsDownThenGoesOnAndCannotBeLeft() {
        logIn("mario.rossi@example.com", "password1");
        Intent forward = new Intent(app(), DrawerActivity.class);
        // The empty loop drains every start recorded during the login, so the next one seen
        // belongs to the wait screen.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before this one
        }
        // The timeout is in milliseconds: 2000 is shown as "2 secondi", and when it runs out the
        // forward intent is started.
        Intent open = new Intent(app(), WaitActivity.class).putExtra("timeout", 2000L).putExtra("forwardIntent", forward);
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, open).setup().get();
        assertEquals("Attendi fino a 2 secondi...", ((TextView) wait.findViewById(R.id.wait_upper_text)).getText().toString());
        // Back is ignored here: the screen does not finish and nothing is started until the
        // countdown ends.
        wait.onBackPressed();
        assertFalse(wait.isFinishing());
        assertNull(shadowOf(wait).peekNextStartedActivity());
        waitFor(() -> shadowOf(wait).peekNextStartedActivity() != null);
        assertEquals(DrawerActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());

        // without a screen to go on to it just closes
        WaitActivity alone = Robolectric.buildActivity(WaitActivity.class,
                new Intent(app(), WaitActivity.class).putExtra("timeout", 500L).putExtra("showLowerText", false)).setup().get();
        assertEquals(android.view.View.INVISIBLE, alone.findViewById(R.id.wait_lower_text).getVisibility());
        waitFor(alone::isFinishing);
    }


    // ---------------------------------------------------------------- the tasks no screen calls yet

    @Test
    @SuppressWarnings("unchecked")
    public void historyInvoicesReportsVehiclesModelsDepotsAndAccountTasksAnswer() {
        logIn("mario.rossi@example.com", "password1");
        Context c = app();
        // Each task replies with an Intent whose "data" extra holds the parsed result or whose
        // "success" flag holds the outcome; 9001 is a rental already in the server data.
        assertEquals(1, ((List<?>) run(pi -> new StoricoNoleggiTask(pi, c)).getSerializableExtra("data")).size());
        RentalDetailInfo info = (RentalDetailInfo) run(pi -> new DettaglioNoleggioTask(pi, c, 9001L)).getSerializableExtra("data");
        // Only the day and month are checked, in the day-first format the app shows.
        assertTrue(info.getFormattedStartDate().startsWith("10/04"));
        List<Veicolo> rented = (List<Veicolo>) run(pi -> new DettaglioVeicoloNoleggioTask(pi, c, 9001L)).getSerializableExtra("data");
        assertEquals("GA102BB", rented.get(0).getPlate());

        assertTrue(run(pi -> new ReportMailTask(pi, c)).getBooleanExtra("success", false));
        assertTrue(run(pi -> new ReportMailPenaleTask(pi, c, 9001L)).getBooleanExtra("success", false));
        // Both mail tasks append to the user's reportMails in call order: "ALL" from the general
        // report, the rental id from the penalty report.
        assertEquals("[\"ALL\",\"9001\"]", server.getData().getAsJsonArray("users").get(0).getAsJsonObject().get("reportMails").toString());

        List<Invoices> invoices = (List<Invoices>) run(pi -> new FattureTask(pi, c)).getSerializableExtra("data");
        assertEquals(1, invoices.size());
        assertEquals(10.92, invoices.get(0).getTotalFattura(), 0.001);
        List<?> depots = (List<?>) run(pi -> new DepositiTask(pi, c)).getSerializableExtra("data");
        assertEquals(1, depots.size());
        // the depot's corner is where the Porta Nuova lot is
        LatLng corner = ((List<LatLng>) field(depots.get(0), "points")).get(0);
        assertEquals(45.07, corner.latitude, 0.01);
        assertEquals(7.686, corner.longitude, 0.01);
        // The vehicles task returns as many vehicles as the server holds, whether or not they are
        // available.
        assertEquals(server.getData().getAsJsonArray("vehicles").size(), ((List<?>) run(pi -> new VehiclesTask(pi, c)).getSerializableExtra("data")).size());
        assertEquals("GA104DD", ((Veicolo) run(pi -> new VehicleWithIdTask(pi, c, "104")).getSerializableExtra("data")).getPlate());
        // This task takes its own LoginInterceptor as a third argument, on top of the run() path
        // that picks how it is started.
        List<VehicleModel> models = (List<VehicleModel>) run(pi -> new VehicleModelsTask(pi, c, new LoginInterceptor(c))).getSerializableExtra("data");
        assertEquals(3, models.size());
        assertEquals("Mario", ((Account) run(pi -> new AccountRetrieveTask(pi, c)).getSerializableExtra("data")).getName());
    }

    @Test
    public void tasksReportTheServersRefusal() {
        logIn("mario.rossi@example.com", "password1");
        Context c = app();
        // a rental and a vehicle the server does not know
        Intent[] answers = {
                run(pi -> new DettaglioNoleggioTask(pi, c, 424242L)),
                run(pi -> new ReportMailPenaleTask(pi, c, 424242L)),
                run(pi -> new VehicleWithIdTask(pi, c, "999"))};
        for (Intent answer : answers) {
            assertFalse(answer.getBooleanExtra("success", true));
        }
        assertEquals("NOLEGGIO_INESISTENTE", answers[0].getStringExtra("message"));
        assertEquals("VEHICLE_NOT_FOUND", answers[2].getStringExtra("message"));
    }

    // ---------------------------------------------------------------- helpers

    /** Catches the answer a task sends to its caller's receiver. */
    public static class Answer extends AuthorityResponseReceiver {
        Intent intent;

        @Override
        public void handleResponse(Context context, Intent intent) {
            this.intent = intent;
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            this.intent = intent;
        }
    }

    /** Runs the task made with the caller's PendingIntent (framework A by doExecute, B through the login gate). */
    private static Intent run(Function<PendingIntent, Object> make) {
        Answer answer = new Answer();
        // The task is built around the receiver's PendingIntent, which is how its reply finds this
        // Answer.
        Object task = make.apply(answer.getPendingIntent(app()));
        // Tasks of the AbstractRequestTask kind run by doExecute; any other object is cast to
        // RequestTask and run through the login gate, so an object of neither kind fails on the
        // cast.
        if (task instanceof AbstractRequestTask) {
            ((AbstractRequestTask) task).doExecute();
        } else {
            new LoginInterceptor(app()).execute((RequestTask) task);
        }
        // The reply comes from background work, so this waits until the receiver has stored it.
        waitFor(() -> answer.intent != null);
        return answer.intent;
    }

}
