/*
 * Shows the user's account profile page in a web view and signs the user in through the URL.
 * onCreate packs the current access token, refresh token and expiry into a JSON object,
 * Base64-encodes it, URL-encodes the result and appends it as csLoginToken. The base is a profile
 * URL built from the client's booking URL or a fixed fallback portal address, with the language as
 * a parameter. Back first hides a visible web view and finishes only on the next press.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedaProfiloActivity extends BaseCarsharingActivity {

    ProgressDialog progressDialog;
    WebView webView;
    String profileUrl;

    @Override
    public void onBackPressed() {
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // Show the Up button in the action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.activity_profile_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new SchedaProfiloWebViewClient(this));

        // This local shadows the profileUrl field, which onCreate leaves unset.
        String profileUrl = "";

        JSONObject jObject = new JSONObject();
        // If a put throws JSONException, the fields added before it are kept and the rest are left
        // out.
        try {
            jObject.put("access_token", AuthManager.getInstance(this).getToken().getAccessToken())
                    .put("refresh_token", AuthManager.getInstance(this).getToken().getRefreshToken())
                    .put("expires_in", AuthManager.getInstance(this).getToken().getExpirationTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android. Base64.DEFAULT
        // wraps lines and adds a trailing newline; the URL encoding below escapes these along with
        // '+', '/' and '='.
        String base64Object = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);

        String encodedObject = "";
        try {
            encodedObject = URLEncoder.encode(base64Object, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final RentalAppState appState = RentalAppState.getInstance(getApplicationContext());
        ContextApp contextApp = appState.getContextApp();
        // With no context app, the default portal URL is used, as when no booking URL is set.
        if(contextApp != null) {
            ClientInformation clientInformation = contextApp.getClientInformation();
            // A booking URL that is null or empty counts as missing and falls back to the fixed
            // portal address.
            if (clientInformation != null && clientInformation.getBookingUrl() != null && !clientInformation.getBookingUrl().equals("")) {
                profileUrl = clientInformation.getBookingUrl() + "?t=account:profile&inwebview&l=" + AuthManager.getInstance(this).getLanguage();
            } else {
                profileUrl = "https://stage.carsharing.example/CarSharing/b2c/portal.php?t=account:profile&inwebview&l=" + AuthManager.getInstance(this).getLanguage();
            }
        } else {
            profileUrl = "https://stage.carsharing.example/CarSharing/b2c/portal.php?t=account:profile&inwebview&l=" + AuthManager.getInstance(this).getLanguage();
        }

        // The base URL already carries a query, so the token is joined with '&', giving for
        // example base?t=account:profile&inwebview&l=<lang>&csLoginToken=<encoded>.
        String targetUrl = profileUrl+"&csLoginToken="+encodedObject;
        // No post data is given, so the token travels only in the query string.
        webView.postUrl(targetUrl, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Otteniamo il control Up, che gestisce la navigazione Up
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // L2 is tracked as the screen view each time the activity starts.
        AnalyticsUtil.getInstance().trackScreenView("L2");
    }

    @Override
    protected String getScreenName() {
        return "profile";
    }
}
