/*
 * The user's account screen: loads the account, fills an editable form, validates it and sends the
 * changes back, then reports the result in a CustomAlertDialog. The field account holds the loaded
 * object; saveAccount edits that same object and does nothing before the first load. One receiver
 * class serves both requests, and its saving flag picks the dialog and the close behaviour. A web
 * view placed over the form shows the portal's photo page; back hides it before leaving the
 * screen. onActivityResult answers the web view's file chooser through filePathCallback and
 * photoPath.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.model.Account;

import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.AccountRetrieveTask;
import com.lorsalia.whitelabel.carsharing.task.UpdateAccountTask;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import country.picker.CountryPicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's account (GET users/self): name, phone and driving licence, saved with PUT
 * users/self/patch; licence country from the country picker; the portal's photo and documents page
 * in a web view, whose upload goes through the camera or the gallery (AccountFileChooserClient,
 * request code 2100); the password change.
 */
public class AccountActivity extends BaseCarsharingActivity {

    static String imageMimeType = "image/*";

    /**
     * Hidden until showPhotoPage; onBackPressed uses its visibility to decide whether back closes
     * the page or the screen.
     */
    WebView webView;
    /**
     * Pending answer for a web file input; onActivityResult delivers it once and clears it, and
     * while it is null results for request 2100 are ignored.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Result of a camera capture when the returned intent carries no data URI; it goes through
     * Uri.parse exactly as stored.
     */
    String photoPath;

    /**
     * Null until the first load succeeds; saveAccount returns early while it is null.
     */
    Account account;
    TextView licenceCountryView;
    private EditText nameView;
    private EditText surnameView;
    private EditText telephoneView;
    private EditText licenceNumberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        webView = (WebView) findViewById(R.id.account_web_view);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The portal page needs JavaScript, and file access lets local picture files be used.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new AccountWebViewClient(this));
        // The chrome client is what receives the page's file input requests.
        webView.setWebChromeClient(new AccountFileChooserClient(this));

        nameView = (EditText) findViewById(R.id.account_name);
        surnameView = (EditText) findViewById(R.id.account_surname);
        telephoneView = (EditText) findViewById(R.id.account_telephone);
        licenceNumberView = (EditText) findViewById(R.id.account_licence_number);
        licenceCountryView = (TextView) findViewById(R.id.account_licence_country);
        licenceCountryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });
        findViewById(R.id.account_save).setOnClickListener(new AccountActionClickListener(this));
        findViewById(R.id.account_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, PasswordChangeActivity.class));
            }
        });
        findViewById(R.id.account_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPage();
            }
        });

        // saving false: a successful load only fills the form, and a load failure gets the closing
        // listener.
        AccountReceiver receiver = new AccountReceiver(false);
        receiver.setListener(getScreenTracker());
        new AccountRetrieveTask(receiver.getPendingIntent(this), this).doExecute();
    }

    /**
     * The portal's photo and documents page, over the form; its file inputs open the camera or
     * the gallery.
     */
    private void showPhotoPage() {
        // Stays empty when there is no client information, and the web view is shown and loaded
        // anyway.
        String accountUrl = "";
        ClientInformation clientInformation = carsharingSession.getContextApp() != null
                ? carsharingSession.getContextApp().getClientInformation() : null;
        if (clientInformation != null) {
            // For portal P, query string Q and language "en" this gives "P?Q&l=en".
            accountUrl = clientInformation.getPortalUrl() + "?" + getString(R.string.url_account_photo_webview) + "&l="
                    + AuthManager.getInstance(this).getLanguage();
        }
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(accountUrl);
    }

    final void showCountryPicker() {
        // The tag names the dialog fragment in the support fragment manager.
        CountryPicker picker = CountryPicker.newInstance("Select Country");
        picker.setListener(new AccountLicenseCallback(this, picker));
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    private void showAccount(Account loaded) {
        // Kept so saveAccount edits and sends this object, including fields the form does not
        // show.
        account = loaded;
        ((TextView) findViewById(R.id.account_email)).setText(account.getEmail());
        nameView.setText(account.getName());
        surnameView.setText(account.getSurname());
        telephoneView.setText(account.getTelephone());
        licenceNumberView.setText(account.getLicenseNumber());
        ((TextView) findViewById(R.id.account_licence_expiry)).setText(
                getString(R.string.account_licence_expiry, account.getlicenseExpiryDateFormattedString()));
        // The country is held as a region code and shown by name in the default locale: with an
        // English locale, "FR" becomes "France".
        licenceCountryView.setText(TextUtils.isEmpty(account.getLicenseCountry()) ? ""
                : new Locale("", account.getLicenseCountry()).getDisplayCountry());
    }

    /**
     * Copies the form into the account and sends it (PUT users/self/patch) when name, phone and
     * licence country are valid.
     */
    final void saveAccount() {
        if (account == null) {
            return;
        }
        // The trimmed values are copied before validation, so the account object is changed even
        // when a check below fails.
        account.setName(nameView.getText().toString().trim());
        account.setSurname(surnameView.getText().toString().trim());
        account.setTelephone(telephoneView.getText().toString().trim());
        account.setLicenseNumber(licenceNumberView.getText().toString().trim());
        // Either an empty name or an empty surname puts the error on the name field only.
        if (account.getName().isEmpty() || account.getSurname().isEmpty()) {
            nameView.setError(getString(R.string.account_name_error));
            return;
        }
        // Checks stop at the first failure, in the order name, phone, licence country, so only one
        // error shows at a time.
        if (!account.isPhoneValid()) {
            telephoneView.setError(getString(R.string.account_phone_error));
            return;
        }
        // The country is not read from the form above; it is whatever the account already holds.
        if (TextUtils.isEmpty(account.getLicenseCountry())) {
            licenceCountryView.setError(getString(R.string.account_licence_country_error));
            return;
        }
        // saving true: success shows the saved dialog, and a failure keeps the form open for
        // another try.
        AccountReceiver receiver = new AccountReceiver(true);
        receiver.setListener(getScreenTracker());
        new UpdateAccountTask(account, receiver.getPendingIntent(this), this).doExecute();
    }

    @Override
    public void onBackPressed() {
        // Back first hides the photo page and returns to the form; only a second back leaves the
        // screen.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A new JPEG file in the app's pictures folder for the camera to write to.
     */
    File createImageFile() throws IOException {
        // The US locale keeps the digits ASCII whatever the device language; createTempFile adds
        // its own unique part after the "JPEG_<timestamp>_" prefix, so two pictures in the same
        // second don't clash.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // If this returns null, createTempFile falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or arriving when no file input is waiting, are ignored here.
        if (requestCode != 2100 || filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        // A cancelled or failed pick leaves results null, which tells the web view that no file
        // was chosen.
        if (resultCode == RESULT_OK) {
            // A returned data URI takes priority; the camera file path is used only when there is
            // none.
            if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (photoPath != null) {
                results = new Uri[]{Uri.parse(photoPath)};
            }
        }
        filePathCallback.onReceiveValue(results);
        // Cleared after its single use so a later result cannot answer the same request twice.
        filePathCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "account";
    }

    /**
     * Answer of the account load (a failure closes the screen) or of the save (success closes the
     * screen, a failure keeps the form).
     */
    private class AccountReceiver extends SimpleDialogReceiver {

        /**
         * Decides whether a success shows the saved dialog and which listener the error dialog's
         * button gets.
         */
        private final boolean saving;

        AccountReceiver(boolean saving) {
            this.saving = saving;
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // A response with no account leaves the form as it was, but a save still shows the
            // saved dialog.
            Account answer = (Account) intent.getSerializableExtra("data");
            if (answer != null) {
                showAccount(answer);
            }
            if (saving) {
                showDialog(R.string.account_saved_title, R.string.account_saved_text, true);
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // !saving makes a load failure use the closing listener and a save failure the
            // dismissing one.
            showDialog(R.string.account_failure_title, R.string.account_failure_text, !saving);
        }

        private void showDialog(int title, int message, boolean close) {
            CustomAlertDialog dialog = new CustomAlertDialog(AccountActivity.this);
            dialog.setTitle(title);
            dialog.setMessageResource(message);
            dialog.setPositiveButton(R.string.button_close, close
                    ? new AccountDialogCloseListener(AccountActivity.this, dialog)
                    : new AccountDialogDismissListener(AccountActivity.this, dialog));
            dialog.show();
        }
    }
}
