package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.ActivateActivity;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.LoginActivity;
import com.lorsalia.whitelabel.carsharing.activity.QrCodeScannerActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.LandingPageActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Runs the app as its user does: from the launcher, against the stand-in server on the port the app's setting names.
 * The app keeps its services in static singletons, which a fresh process would not have: they are cleared per test.
 */
public abstract class AppTestSupport {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        restartProcess();
        // the user has let the app use the location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = new StubServer(StubServer.DEFAULT_PORT).start();
    }

    /** What a new process of the app would not hold: its singletons. Saved preferences stay. */
    protected static void restartProcess() throws Exception {
        for (String name : new String[] {"webservice.AuthManager", "RentalAppState", "bluetooth.BluetoothController",
                "gcm.PushManager", "service.AuthService", "service.RentalService", "service.ParkingTaskDispatcher",
                "service.NotificationService", "service.ChargingStationsService", "service.FeedbackService",
                "service.MinorIssueService", "service.charging.ChargePointsTaskDispatcher",
                "model.b2c_model.B2C_MapHandler", "model.b2b_model.B2B_MapHandler",
                "model.bikeSharing_model.BikeSharingMapHandler"}) {
            for (Field field : Class.forName("com.lorsalia.whitelabel.carsharing." + name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && field.getType().getName().startsWith("com.lorsalia.whitelabel.carsharing.")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper and the app's background requests run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity that the given one started next, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static SplashActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** Types the credentials on the login screen and taps the sign-in button. */
    protected static void typeLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password_login_activity)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    protected static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(id);
        button.performClick();
    }

    /** From the launcher through the login to the main screen, answering yes to remember the credentials. */
    protected DrawerActivity logIn(String email, String password) {
        SplashActivity splash = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ActivateActivity activate = next(splash, ActivateActivity.class);
        activate.findViewById(R.id.email_sign_in_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // requests for a result left by earlier tests stay queued in Robolectric: skip to the login's
        Intent loginIntent;
        do {
            loginIntent = shadowOf(activate).getNextStartedActivityForResult().intent;
        } while (loginIntent.getComponent() == null
                || !LoginActivity.class.getName().equals(loginIntent.getComponent().getClassName()));
        shadowOf(activate).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        typeLogin(login, email, password);
        waitFor(login::isFinishing);
        shadowOf(activate).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shownDialog(dialog -> dialog instanceof CustomAlertDialog).findViewById(R.id.custom_alert_positive).performClick();
        return mainScreenAfterLogin(activate);
    }

    /** The showing dialog that matches, waited for among all the dialogs shown, since a loading dialog may be the latest. */
    protected static Dialog shownDialog(Predicate<Dialog> matches) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> (found[0] = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && matches.test(dialog)).findFirst().orElse(null)) != null);
        return found[0];
    }

    /** The main screen that the login flow opens; a customer who both shares cars and charges chooses car sharing first. */
    protected static DrawerActivity mainScreenAfterLogin(Activity from) {
        Intent main = shadowOf(from).peekNextStartedActivity();
        if (main != null && LandingPageActivity.class.getName().equals(main.getComponent().getClassName())) {
            LandingPageActivity landing = next(from, LandingPageActivity.class);
            landing.findViewById(R.id.eCarSharing_button).performClick();
            return next(landing, DrawerActivity.class);
        }
        return next(from, DrawerActivity.class);
    }

    /** A fix from the phone's GPS, as Android's LocationManager hands it to the app. */
    protected static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** A field of the app's object (such as a listener the app set on the map), read as the host program would. */
    protected static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (ReflectiveOperationException e) {
                // declared higher up
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A camera frame (Y800, 640x480) showing the QR code with the given text. */
    protected static byte[] qrFrame(String text) throws Exception {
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
    protected static void show(QrCodeScannerActivity scanner, byte[] frame) {
        android.hardware.Camera camera = (android.hardware.Camera) field(scanner, "previewCamera");
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        ((android.hardware.Camera.PreviewCallback) field(scanner, "previewCallback")).onPreviewFrame(frame, camera);
        ShadowLooper.idleMainLooper();
    }
}
