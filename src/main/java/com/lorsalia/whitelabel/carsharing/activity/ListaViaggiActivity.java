/*
 * Shows the user's trip or booking report from the web portal inside a WebView. onCreate picks a
 * page query from the active service type. It packs the current access token, refresh token and
 * expiry into JSON, Base64-encodes and URL-encodes it, and appends it as csLoginToken. The URL's
 * base is the client's portal URL or a fixed fallback, and the page is posted with an empty body.
 * Back and the home arrow both simply finish the screen.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ListaViaggiActivity extends BaseCarsharingActivity {

    WebView webView;
    ProgressDialog progressDialog;

    String url;
    private String pagePath;

    @Override
    public void onBackPressed() {
        // Back finishes at once instead of stepping through the WebView's page history.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_viaggi);

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        String serviceType = carsharingSession.getActiveAppView();
        // valueOf throws IllegalArgumentException if the stored view name matches no ServiceType
        // constant; constants outside the three cases reach the error page query.
        RentalAppState.ServiceType type = RentalAppState.ServiceType.valueOf(serviceType);

        switch (type) {

            case ONDEMAND_CAR:
                pagePath = "?t=account/reports:webview-car-rentals";
                break;
            case BOOKING_CAR:
                pagePath = "?t=account/reports:webview-car-booking";
                break;
            case ONDEMAND_BIKE:
                pagePath = "?t=account/reports:webview-bike-rentals";
                break;

            default:
                pagePath = "?t=error";
                break;
        }


        webView = (WebView) findViewById(R.id.activity_lista_viaggi_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // TripWebViewClient, given this activity, handles the WebView's page navigation events.
        webView.setWebViewClient(new TripWebViewClient(this));

        // If a put throws, the exception is only printed and whatever fields were already added
        // are still encoded below.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", AuthManager.getInstance(this).getToken().getAccessToken()).
                    put("refresh_token", AuthManager.getInstance(this).getToken().getRefreshToken()).
                    put("expires_in", AuthManager.getInstance(this).getToken().getExpirationTime());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT may add padding and line breaks, so the URL encoding that follows escapes
        // '+', '/', '=' and newlines before the token goes into a query string.
        String loginToken = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
        String encodedUrl = "";
        try {
            encodedUrl = URLEncoder.encode(loginToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        RentalAppState rentalAppState = RentalAppState.getInstance(getApplicationContext());
        ContextApp contextApp = rentalAppState.getContextApp();
        if (contextApp != null) {

            ClientInformation clientInformation = contextApp.getClientInformation();
            // The portal URL is used only when it is neither null nor empty; the language from
            // AuthManager is appended as the "l" parameter either way.
            if (clientInformation != null && clientInformation.getPortalUrl() != null && !clientInformation.getPortalUrl().equals(""))
                url = clientInformation.getPortalUrl() + pagePath + "&inwebview&l=" + AuthManager.getInstance(this).getLanguage();
            else
                url = "https://stage.portal.example/CarSharing/b2c/portal.php" + pagePath + "&inwebview&l=" + AuthManager.getInstance(this).getLanguage();
        } else
            url = "";


        url = url + "&csLoginToken=" + encodedUrl;
        // The token travels in the URL query; the POST body is null.
        webView.postUrl(url, null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getScreenName() {
        // Returns no name; this screen is tracked instead in onStart with "X2".
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtil.getInstance().trackScreenView("X2");
    }
}
