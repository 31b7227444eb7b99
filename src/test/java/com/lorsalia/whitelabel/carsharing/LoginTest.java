/*
 * Robolectric tests of the login flow against StubServer, using helpers inherited from
 * AppTestSupport such as logIn, typeLogin, waitFor, next and clickDialogButton. They check the
 * token held by AuthManager, the save-credentials flag of RentalAppState, the errors LoginActivity
 * shows for bad form input and for a wrong password, the way back to the splash when a refresh is
 * refused, and logout. Two private helpers bypass the screens: one runs RentalService's state
 * request and captures its broadcast answer, and the other posts a refresh grant directly to the
 * server's token endpoint to learn whether a refresh token still works.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.ForgotPasswordActivity;
import com.lorsalia.whitelabel.carsharing.activity.LoginActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Log in, with saved credentials, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * The test's Robolectric application; the AuthManager and RentalAppState singletons are
     * fetched through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fetched on every use rather than kept in a field, so each assertion reads the manager's
     * current token.
     */
    private AuthManager auth() {
        return AuthManager.getInstance(context);
    }

    @Test
    public void logInFromTheLauncherReachesTheMainScreen() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        assertFalse(auth().getToken().isTokenMissing());
        assertTrue(RentalAppState.getInstance(drawer).isSaveCredentials());
        // the lists the main screen reads came with the new token
        assertEquals(3, RentalAppState.getInstance(drawer).getParkingLots().size());
    }

    @Test
    public void aPasswordWithFormCharactersLogsIn() {
        // The first user's password gets &, +, = and %, which all have a meaning in a URL-encoded
        // form body, so the login passes only if they reach the server intact.
        server.getData().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "p&ss+w=1%");
        logIn("mario.rossi@example.com", "p&ss+w=1%");
        assertFalse(auth().getToken().isTokenMissing());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndItsResetButtonOpensTheResetScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, "mario.rossi@example.com", "password9");
        // The server's refusal arrives asynchronously; the wait ends once the app's own alert
        // dialog is the latest one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        assertEquals(login.getString(R.string.login_error_incorrect_password),
                ((EditText) login.findViewById(R.id.password_login_activity)).getError().toString());
        assertFalse(login.isFinishing());
        assertTrue(auth().getToken().isTokenMissing());
        // The dialog's negative button is the one that leads to the password reset screen.
        clickDialogButton(R.id.custom_alert_negative);
        next(login, ForgotPasswordActivity.class);
    }

    @Test
    public void theFormRefusesABadEmailAndAShortPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An address with no domain is refused by the form, and so is a password as short as five
        // characters.
        typeLogin(login, "mario.rossi", "password1");
        assertEquals(login.getString(R.string.login_error_invalid_email),
                ((EditText) login.findViewById(R.id.email)).getError().toString());
        typeLogin(login, "mario.rossi@example.com", "short");
        assertEquals(login.getString(R.string.login_error_invalid_password),
                ((EditText) login.findViewById(R.id.password_login_activity)).getError().toString());
        // After a second of idle time still no dialog exists, unlike the wrong-password case, so
        // neither input drew an answer from the server.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedCredentialsLeadPastTheLoginOnTheNextStart() throws Exception {
        logIn("mario.rossi@example.com", "password1");
        // Old started intents are cleared so that the wait below sees only what the new splash
        // starts.
        restartProcess();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity splash = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, DrawerActivity.class);
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheNextCall() throws Exception {
        // Tokens issued at this login live one second; the lifetime is set back to an hour so the
        // refreshed token does not expire again during the test.
        server.setTokenLifetimeSeconds(1);
        logIn("mario.rossi@example.com", "password1");
        server.setTokenLifetimeSeconds(3600);
        String before = auth().getAccessToken();
        // Sleeping 1.1 s puts the access token past its one-second lifetime.
        Thread.sleep(1100);
        Intent answer = fetchRentalState();
        assertTrue(answer.getBooleanExtra("success", false));
        // The state request succeeded and the stored access token changed, so a new token was
        // obtained on the way.
        assertNotEquals(before, auth().getAccessToken());
    }

    @Test
    public void aRefusedRefreshEndsTheSessionAtTheSplash() throws Exception {
        server.setTokenLifetimeSeconds(1);
        logIn("mario.rossi@example.com", "password1");
        // the server forgets every token it issued
        server.stop();
        // A new server on the same port holds none of the old tokens, so the refresh the app
        // attempts is refused.
        server = new StubServer(StubServer.DEFAULT_PORT).start();
        Thread.sleep(1100);
        fetchRentalState();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started intents are taken in order, skipping earlier screens, until one names
        // SplashActivity or the queue runs out.
        while (splash != null && !SplashActivity.class.getName().equals(splash.getComponent().getClassName())) {
            splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(splash);
        assertTrue(splash.getBooleanExtra("LOGIN_EXPIRED", false));
        assertFalse(RentalAppState.getInstance(context).isSaveCredentials());
    }

    @Test
    public void logOutRevokesTheTokensAndReturnsToTheSplash() throws Exception {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        String refreshToken = auth().getRefreshToken();
        // clickMenuItem returns true only when the activity handled the menu item.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_logout));
        waitFor(() -> auth().getToken().isTokenMissing());
        next(drawer, SplashActivity.class);
        assertFalse(RentalAppState.getInstance(context).isSaveCredentials());
        // Revocation is checked on the server: the old refresh token must now get 401, polled
        // because the logout request runs asynchronously.
        waitFor(() -> refreshGrantStatus(refreshToken) == 401);
    }

    /** RentalService's state request, as the screens run it; the answer the app's receiver would get. */
    private Intent fetchRentalState() {
        // A one-element array lets the anonymous receiver store the answer from inside its
        // callback.
        Intent[] answer = new Intent[1];
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answer[0] = intent;
            }
        }, new IntentFilter("test.STATE"));
        // A PendingIntent for the test's own action, so the answer reaches only the receiver
        // registered above.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent("test.STATE"), 0);
        // Cleared so the wait below can tell a screen started by this request, such as the splash
        // after a refused refresh, from earlier ones.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RentalService.getInstance(context).fetchRentalState(pending);
        // Returns once the answer arrives or the app starts a screen instead; in the latter case
        // the result is null.
        waitFor(() -> answer[0] != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return answer[0];
    }

    /**
     * Sends a refresh_token grant to oauth/token with the client authorization the server checks,
     * and returns the HTTP status code.
     */
    private int refreshGrantStatus(String refreshToken) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "oauth/token").openConnection();
            // Writing a body with doOutput set makes the connection send a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", StubServer.CLIENT_AUTHORIZATION);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(("refresh_token=" + refreshToken + "&grant_type=refresh_token")
                    .getBytes(StandardCharsets.UTF_8));
            return c.getResponseCode();
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can be called from a waitFor condition.
            throw new RuntimeException(e);
        }
    }
}
