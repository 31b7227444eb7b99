/*
 * Robolectric tests that walk through the account screens by clicks, typed text and dialog
 * buttons, then check both what each screen shows and what the test server's JSON data (users,
 * registrations) holds afterwards. Steps that wait on server replies are not taken as done at
 * once: waitFor polls a condition, and the main looper is idled where the next step is posted.
 * Activities started for a result are built from the recorded intent and their result is handed
 * back with receiveResult, so each such hand-off happens inside the test. The shadow WebView from
 * BookingsTest replaces the platform one in these tests.
 */
package com.lorsalia.whitelabel.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.AcceptPrivacyActivity;
import com.lorsalia.whitelabel.carsharing.activity.AccountActivity;
import com.lorsalia.whitelabel.carsharing.activity.ActivateActivity;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.FaqActivity;
import com.lorsalia.whitelabel.carsharing.activity.ForgotPasswordActivity;
import com.lorsalia.whitelabel.carsharing.activity.ListaViaggiActivity;
import com.lorsalia.whitelabel.carsharing.activity.LoginActivity;
import com.lorsalia.whitelabel.carsharing.activity.PasswordChangeActivity;
import com.lorsalia.whitelabel.carsharing.activity.QuickTourActivity;
import com.lorsalia.whitelabel.carsharing.activity.RegistrationActivity;
import com.lorsalia.whitelabel.carsharing.activity.SchedaProfiloActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.activity.TariffeActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ListaRicaricheColonnineActivity;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.util.concurrent.TimeUnit;

import country.picker.CountryPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Forgot password, registration, privacy, quick tour, account, password change, web pages: each from the screen the user reaches it from. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingsTest.PostingWebView.class)
public class AccountTest extends AppTestSupport {

    /**
     * Reads an entry of the server's users array; the tests read it after a request to see its
     * effect. Index 0 is the account that logs in as mario.rossi and 1 the one that logs in as
     * giulia.bianchi.
     */
    private JsonObject user(int index) {
        return server.getData().getAsJsonArray("users").get(index).getAsJsonObject();
    }

    /** Waits for a shown dialog with the given title. */
    private static void waitForDialog(Activity activity, int title) {
        // Matching the title text, not just any showing dialog, keeps an earlier dialog that is
        // still the latest from ending the wait; the null check on custom_alert_title lets dialogs
        // without that view, such as the date picker, be passed over.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_title) != null
                && activity.getString(title).equals(((TextView) ShadowDialog.getLatestDialog()
                        .findViewById(R.id.custom_alert_title)).getText().toString()));
    }

    /**
     * Polls until the activity has recorded a start and returns that intent;
     * getNextStartedActivity consumes what it returns, so earlier starts must be cleared
     * beforehand or they come back first.
     */
    private static Intent nextStarted(Activity from) {
        // A one-element array carries the result out of the lambda, whose captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Sets the text directly, so text watchers run and can enable or disable buttons, but no key
     * events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds the login screen on its own, as a plain start, for the tests that begin at its form.
     */
    private LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    // ---------------------------------------------------------------- forgot password

    @Test
    public void forgotPasswordFromTheLoginSendsTheResetAndReturnsToTheSplash() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgot_password_login).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // An address of no user makes the server report failure; the screen stays open and its
        // form is used again once the dialog is closed.
        type(forgot, R.id.email, "nobody@example.com");
        forgot.findViewById(R.id.buttonSend).performClick();
        waitForDialog(forgot, R.string.forgot_password_failure_title);
        assertFalse(forgot.isFinishing());
        clickDialogButton(R.id.custom_alert_positive);

        // An existing user's address succeeds, and confirming the dialog returns to the splash.
        type(forgot, R.id.email, "mario.rossi@example.com");
        forgot.findViewById(R.id.buttonSend).performClick();
        waitForDialog(forgot, R.string.forgot_password_success_title);
        clickDialogButton(R.id.custom_alert_positive);
        next(forgot, SplashActivity.class);
    }

    // ---------------------------------------------------------------- registration

    @Test
    public void theLoginsRegisterLinkShowsThePortalRegistrationPage() {
        LoginActivity login = loginScreen();
        // The register link swaps the login form for the screen's own web view instead of starting
        // another activity.
        login.findViewById(R.id.register_login).performClick();
        WebView web = login.findViewById(R.id.main_wv_login);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
        // The loaded page is the portal's registration page, picked by its t= parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "portal"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("t=account:registration_webview"));
        // Back first hides the web view and shows the form again, leaving the login screen open.
        login.onBackPressed();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void nativeRegistrationActivatesThePendingAccountWithItsLicence() {
        SplashActivity splash = launch();
        // Advancing the main looper by three seconds runs the splash's delayed work, after which
        // it has started ActivateActivity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ActivateActivity activate = next(splash, ActivateActivity.class);
        activate.findViewById(R.id.activate_registration_button).performClick();
        // Registration is started for a result, so it is built from the recorded intent.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(activate).getNextStartedActivityForResult().intent).setup().get();
        View button = registration.findViewById(R.id.registrationTransitionButton);

        // an e-mail that already has a user is refused
        type(registration, R.id.registrationEmailEditText, "mario.rossi@example.com");
        // With an e-mail and these three answers the button is enabled; a refused profiling
        // consent does not block it.
        for (int id : new int[] {R.id.general_conditions_yes, R.id.geolocalization_yes, R.id.profiling_no}) {
            ((RadioButton) registration.findViewById(id)).setChecked(true);
        }
        assertTrue(button.isEnabled());
        button.performClick();
        // This title shows the server found a user for the address and refused it.
        waitForDialog(registration, R.string.registration_alert_reserved_title);
        clickDialogButton(R.id.custom_alert_positive);

        // the pending account is found and its names filled in
        type(registration, R.id.registrationEmailEditText, "luca.verdi@example.com");
        button.performClick();
        // The next step appears once the pending registration is found, with its name already
        // filled from it.
        waitFor(() -> registration.findViewById(R.id.registrationNameEditText) != null);
        assertEquals("Luca Verdi", ((TextView) registration.findViewById(R.id.registrationNameEditText)).getText().toString());
        // The phone is still empty, so this step cannot be sent yet.
        assertFalse(button.isEnabled());
        type(registration, R.id.registrationPhoneEditText, "+393331234567");
        assertTrue(button.isEnabled());
        button.performClick();
        // Idling shows the licence step posted by the click.
        ShadowLooper.idleMainLooper();

        // licence: the three fields are required
        assertFalse(button.isEnabled());
        type(registration, R.id.registrationLicenceIdEditText, "TO5550001C");
        // The expiry field opens a DatePickerDialog rather than taking typed text.
        registration.findViewById(R.id.registrationLicenceExpiryDateEditText).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 5 is June and the date sent is 2031-06-30.
        date.updateDate(2031, 5, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        registration.findViewById(R.id.registrationLicenceCountryEditText).performClick();
        pickCountry(registration, "FR");
        assertTrue(button.isEnabled());
        button.performClick();
        waitForDialog(registration, R.string.registration_congratulation_title);
        clickDialogButton(R.id.custom_alert_positive);
        // Closing the congratulation dialog ends registration with RESULT_OK for ActivateActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

        // The first registration entry is the pending account of luca.verdi; it is now activated
        // and carries the typed phone and licence.
        JsonObject pending = server.getData().getAsJsonArray("registrations").get(0).getAsJsonObject();
        assertTrue(pending.get("activated").getAsBoolean());
        JsonObject account = pending.getAsJsonObject("account");
        assertEquals("+393331234567", account.get("telephone").getAsString());
        assertEquals("TO5550001C", account.get("licenseNumber").getAsString());
        assertEquals("FR", account.get("licenseCountry").getAsString());
        // startsWith allows whatever time part follows the date in the stored value.
        assertTrue(account.get("licenseExpiryDate").getAsString().startsWith("2031-06-30"));
    }

    /** Chooses the country of the given code in the open country picker. */
    private static void pickCountry(android.support.v4.app.FragmentActivity activity, String code) {
        // Idling lets the click's fragment transaction run, so the picker can be found by its tag.
        ShadowLooper.idleMainLooper();
        CountryPicker picker = (CountryPicker) activity.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView list = (ListView) picker.getView();
        // A Locale with an empty language yields the country's display name as the picker lists
        // it, for example France for FR in an English default locale.
        String name = new java.util.Locale("", code).getDisplayCountry();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // Clicking the row's position selects that country; idling applies the choice to
                // the screen.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A code whose name is not listed fails the test rather than leaving the field unchanged.
        throw new AssertionError("no " + code);
    }

    // ---------------------------------------------------------------- privacy, quick tour

    /** The login of the user whose settings ask for the privacy terms and the tour, up to the credentials prompt. */
    private ActivateActivity logInUntilPrivacy() {
        SplashActivity splash = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ActivateActivity activate = next(splash, ActivateActivity.class);
        activate.findViewById(R.id.email_sign_in_button).performClick();
        // One second of looper time lets the sign-in click start LoginActivity for a result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent loginIntent = shadowOf(activate).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        typeLogin(login, "giulia.bianchi@example.com", "password2");
        waitFor(login::isFinishing);
        // The login's result is handed back by hand, as the system would once LoginActivity
        // finishes.
        shadowOf(activate).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The first custom dialog shown after login is answered with its negative button; only
        // then is the privacy screen started for a result, which the callers read next.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.custom_alert_negative);
        return activate;
    }

    @Test
    public void acceptedPrivacyThenTheTourAskedNotToRepeatLeadToTheMainScreen() {
        ActivateActivity activate = logInUntilPrivacy();
        Intent privacyIntent = shadowOf(activate).getNextStartedActivityForResult().intent;
        AcceptPrivacyActivity privacy = Robolectric.buildActivity(AcceptPrivacyActivity.class, privacyIntent).setup().get();
        // The privacy terms come from the portal's privacy page.
        assertEquals(server.getBaseUrl() + "portal/privacy", shadowOf((WebView) privacy.findViewById(R.id.accept_privacy_web_view)).getLastLoadedUrl());
        privacy.findViewById(R.id.accept_privacy_accept).performClick();
        waitFor(privacy::isFinishing);
        // Acceptance is stored in user 1's settings by the time the screen finishes.
        assertTrue(user(1).getAsJsonObject("settings").get("privacyAccepted").getAsBoolean());
        shadowOf(activate).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);

        // the settings ask for the tour at login; leaving it asks whether to show it again
        Intent tourIntent = shadowOf(activate).getNextStartedActivityForResult().intent;
        // The extra marks the tour as opened by the login, the case in which leaving it asks
        // whether to show it again.
        assertTrue(tourIntent.getBooleanExtra("started_on_login", false));
        QuickTourActivity tour = Robolectric.buildActivity(QuickTourActivity.class, tourIntent).setup().get();
        tour.onBackPressed();
        waitForDialog(tour, R.string.quick_tour_close_title);
        clickDialogButton(R.id.custom_alert_positive);
        assertTrue(tour.isFinishing());
        // repeatTour turns false once the server gets the answer, so it is waited for.
        waitFor(() -> !user(1).getAsJsonObject("settings").get("repeatTour").getAsBoolean());
        shadowOf(activate).receiveResult(tourIntent, shadowOf(tour).getResultCode(), null);
        mainScreenAfterLogin(activate);
    }

    @Test
    public void tourFromTheMenuShowsItsPagesAndEndsPastTheLastWithoutAsking() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        // Starts recorded during login are cleared so nextStarted returns the tour.
        shadowOf(drawer).clearNextStartedActivities();
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_tour));
        QuickTourActivity tour = Robolectric.buildActivity(QuickTourActivity.class, nextStarted(drawer)).setup().get();
        android.support.v4.view.ViewPager pager = tour.findViewById(R.id.qkPager);
        // with the charge points in use the tour has the two charging pages too
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals("Trova l'auto", ((TextView) pager.findViewById(R.id.qkTitleText)).getText().toString());
        // Jumps to the last page, index 7 of 8, without animation.
        pager.setCurrentItem(7, false);
        ShadowLooper.idleMainLooper();
        // dragging on the last page, which does not move
        com.viewpagerindicator.CirclePageIndicator indicator = tour.findViewById(R.id.qkIndicator);
        // A drag followed by a scroll report at position 7 with zero offset is how the indicator
        // sees a swipe past the end; the tour finishes on it with RESULT_OK.
        indicator.onPageScrollStateChanged(android.support.v4.view.ViewPager.SCROLL_STATE_DRAGGING);
        indicator.onPageScrolled(7, 0f, 0);
        assertTrue(tour.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tour).getResultCode());
        // the question about the next login belongs to the tour shown at login only
        assertFalse(user(0).getAsJsonObject("settings").get("repeatTour").getAsBoolean());
    }

    @Test
    public void refusedPrivacyEndsTheSessionAtTheSplash() {
        ActivateActivity activate = logInUntilPrivacy();
        Intent privacyIntent = shadowOf(activate).getNextStartedActivityForResult().intent;
        AcceptPrivacyActivity privacy = Robolectric.buildActivity(AcceptPrivacyActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.accept_privacy_refuse).performClick();
        next(privacy, SplashActivity.class);
        // The session token is cleared; waitFor polls until it is missing.
        waitFor(() -> AuthManager.getInstance(privacy).getToken().isTokenMissing());
        assertFalse(user(1).getAsJsonObject("settings").get("privacyAccepted").getAsBoolean());
        shadowOf(activate).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);
        // The refusal result, handed to ActivateActivity, finishes it too.
        assertTrue(activate.isFinishing());
    }

    // ---------------------------------------------------------------- account, password change

    private AccountActivity accountScreen() {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        shadowOf(drawer).clearNextStartedActivities();
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_account));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, nextStarted(drawer)).setup().get();
        // The name field is filled once the user data has arrived, so waiting for it means the
        // form is ready for reading and editing.
        waitFor(() -> ((TextView) account.findViewById(R.id.account_name)).getText().length() > 0);
        return account;
    }

    @Test
    public void accountShowsTheUserAndSavesTheEditedPhoneAndLicenceCountry() {
        AccountActivity account = accountScreen();
        assertEquals("Rossi", ((TextView) account.findViewById(R.id.account_surname)).getText().toString());
        assertEquals("TO1234567A", ((TextView) account.findViewById(R.id.account_licence_number)).getText().toString());
        // The licence country is shown by display name, IT giving Italy in an English locale.
        assertEquals(new java.util.Locale("", "IT").getDisplayCountry(),
                ((TextView) account.findViewById(R.id.account_licence_country)).getText().toString());

        // a phone longer than 14 characters is refused before any request
        type(account, R.id.account_telephone, "+39 011 12345678901");
        // '+39 011 12345678901' has 19 characters, over the limit of 14, so the field shows an
        // error.
        account.findViewById(R.id.account_save).performClick();
        assertEquals(account.getString(R.string.account_phone_error),
                ((EditText) account.findViewById(R.id.account_telephone)).getError().toString());
        // The stored phone is unchanged, so no request reached the server.
        assertEquals("+39 011 1234567", user(0).getAsJsonObject("account").get("telephone").getAsString());

        // '+39 333 765432' has exactly 14 characters, so it is accepted.
        type(account, R.id.account_telephone, "+39 333 765432");
        account.findViewById(R.id.account_licence_country).performClick();
        pickCountry(account, "CH");
        account.findViewById(R.id.account_save).performClick();
        // The saved dialog appears after the server has stored both changes, which are checked
        // here.
        waitForDialog(account, R.string.account_saved_title);
        JsonObject saved = user(0).getAsJsonObject("account");
        assertEquals("+39 333 765432", saved.get("telephone").getAsString());
        assertEquals("CH", saved.get("licenseCountry").getAsString());
        clickDialogButton(R.id.custom_alert_positive);
        // Confirming the dialog closes the account screen.
        assertTrue(account.isFinishing());
    }

    @Test
    public void accountPhotoPageHandsTheChosenPictureToThePage() {
        AccountActivity account = accountScreen();
        // The photo button opens the documents page in the screen's own web view.
        account.findViewById(R.id.account_photo).performClick();
        WebView web = account.findViewById(R.id.account_web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "portal/?t=account:documents&inwebview"));

        // the page's file input: a chooser of the gallery with the camera beside it
        android.net.Uri[][] chosen = new android.net.Uri[1][];
        // Calling onShowFileChooser directly does what the page's file input would trigger; true
        // means the app took the request and will pass the result to the callback, captured in
        // chosen.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null));
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(account).getNextStartedActivityForResult();
        // The chooser wraps a gallery intent for images, reached through EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        android.net.Uri picture = android.net.Uri.parse("content://media/external/images/1");
        // Handing back the picture as the chooser's result passes it to the page's callback as a
        // one-element array.
        shadowOf(account).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, chosen[0].length);
        assertEquals(picture, chosen[0][0]);

        // back closes the page, then the screen
        account.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(account.isFinishing());
    }

    @Test
    public void passwordChangeFromTheAccountChecksTheFormAndTheOldPassword() {
        AccountActivity account = accountScreen();
        account.findViewById(R.id.account_change_password).performClick();
        PasswordChangeActivity change = next(account, PasswordChangeActivity.class);
        type(change, R.id.password_change_old, "password1");
        type(change, R.id.password_change_new, "newpassword1");
        type(change, R.id.password_change_repeat, "newpassword2");
        // A repeat that differs from the new password is refused on the form, before any request.
        change.findViewById(R.id.password_change_save).performClick();
        assertEquals(change.getString(R.string.password_change_mismatch),
                ((EditText) change.findViewById(R.id.password_change_repeat)).getError().toString());

        // a wrong current password: the server refuses, the screen stays
        type(change, R.id.password_change_old, "password9");
        type(change, R.id.password_change_repeat, "newpassword1");
        // The wrong current password is sent and refused by the server.
        change.findViewById(R.id.password_change_save).performClick();
        waitForDialog(change, R.string.password_change_failure_title);
        clickDialogButton(R.id.custom_alert_positive);
        assertFalse(change.isFinishing());
        // The stored password is unchanged after the refusal.
        assertEquals("password1", user(0).get("password").getAsString());

        // New and repeat already match, so only the current password needs correcting.
        type(change, R.id.password_change_old, "password1");
        change.findViewById(R.id.password_change_save).performClick();
        waitForDialog(change, R.string.password_change_success_title);
        // The server now holds the new password.
        assertEquals("newpassword1", user(0).get("password").getAsString());
        clickDialogButton(R.id.custom_alert_positive);
        assertTrue(change.isFinishing());
    }

    // ---------------------------------------------------------------- web pages

    @Test
    public void webPagesOfTheMenuAndDrawerLoadTheirPortalPagesWithTheSession() throws Exception {
        DrawerActivity drawer = logIn("mario.rossi@example.com", "password1");
        String base = server.getBaseUrl() + "portal/";
        shadowOf(drawer).clearNextStartedActivities();
        // Menu items start activities of their own; each is checked with checkPage on the intent
        // it produced.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_faq));
        checkPage(nextStarted(drawer), FaqActivity.class, R.id.activity_faq_web_view, base + "?t=faq:webview&inwebview");
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_profile));
        checkPage(nextStarted(drawer), SchedaProfiloActivity.class, R.id.activity_profile_web_view,
                base + "booking?t=account:profile&inwebview");
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(drawer.findViewById(R.id.navigation_drawer));
        ShadowLooper.idleMainLooper();
        ListView list = drawer.findViewById(R.id.drawer_list);
        // Each row is the drawer position, the screen it opens, that screen's web view id and the
        // expected page after the portal base.
        Object[][] items = {{2, ListaRicaricheColonnineActivity.class, R.id.activity_lista_ricariche_colonnine_web_view,
                "booking?t=account/reports:webview-recharges-list&inwebview"},
                {3, ListaViaggiActivity.class, R.id.activity_lista_viaggi_web_view, "?t=account/reports:webview-car-rentals&inwebview"},
                {5, TariffeActivity.class, R.id.main_wv_tariffe, "?t=prices:webview&inwebview"}};
        for (Object[] item : items) {
            // Clearing before each click makes nextStarted return that row's start.
            shadowOf(drawer).clearNextStartedActivities();
            int position = (Integer) item[0];
            // A row view built by the adapter is passed as the clicked view, with the position as
            // id.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            checkPage(nextStarted(drawer), (Class<? extends Activity>) item[1], (Integer) item[2], base + item[3]);
        }
    }

    /**
     * The screen shows its web view with the page that the server serves for it (named by its t=); pages of the
     * account carry the session's tokens.
     */
    private void checkPage(Intent intent, Class<? extends Activity> screen, int webViewId, String page) throws Exception {
        // The intent must name the expected screen before the screen is built from it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // isShown is true only when the web view and all its parents are visible.
        assertTrue(activity.findViewById(webViewId).isShown());
        String url = shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page));
        // Requests the same URL with POST from the test itself; the server answers each portal
        // page with a title equal to its t= value.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        served.setRequestMethod("POST");
        assertEquals(200, served.getResponseCode());
        // Takes the t= value up to the next &, e.g. faq:webview from ?t=faq:webview&inwebview.
        String t = url.substring(url.indexOf("?t=") + 3).split("&")[0];
        assertTrue(new String(served.getInputStream().readAllBytes(), "UTF-8").contains("<title>" + t + "</title>"));
        // Only some pages carry csLoginToken; its value is taken from after the name to the URL's
        // end, 13 being the length of csLoginToken=.
        if (url.contains("csLoginToken=")) {
            // URL-decoded and then Base64-decoded, the token is JSON whose access_token must equal
            // the session's current access token.
            String token = new String(android.util.Base64.decode(java.net.URLDecoder.decode(
                    url.substring(url.indexOf("csLoginToken=") + 13), "UTF-8"), android.util.Base64.DEFAULT));
            assertEquals(AuthManager.getInstance(activity).getAccessToken(),
                    new org.json.JSONObject(token).getString("access_token"));
        }
    }
}
