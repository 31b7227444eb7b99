package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the recharge list web page, logged in through a csLoginToken built from the stored token.
 */
public class ListaRicaricheColonnineActivity extends BaseCarsharingActivity {
    ProgressDialog progressDialog;
    WebView webView;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_ricariche_colonnine);
        // The action bar can be absent depending on the theme, hence the check.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = (WebView) findViewById(R.id.activity_lista_ricariche_colonnine_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new ListaRicaricheWebViewClient(this));
        JSONObject jo = new JSONObject();
        try {
            jo.put("access_token", AuthManager.getInstance(this).getToken().getAccessToken()).
                    put("refresh_token", AuthManager.getInstance(this).getToken().getRefreshToken()).
                    put("expires_in", AuthManager.getInstance(this).getToken().getExpirationTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same encoding as the calendar: Base64 wraps and pads, and URL encoding keeps the result
        // a single query value.
        String base64 = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
        String encoded = "";
        try {
            encoded = URLEncoder.encode(base64, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url  = "https://stage.carsharing.example/CarSharing/b2c/recharges.php?t=account:recharges-list&inwebview&l=" + AuthManager.getInstance(this).getLanguage();
        ContextApp contextApp = RentalAppState.getInstance(getApplicationContext()).getContextApp();
        if (contextApp != null) {
            ClientInformation clientInformation = contextApp.getClientInformation();
            if (clientInformation != null && clientInformation.getBookingUrl() != null && !clientInformation.getBookingUrl().equals("")) {
                // The l parameter carries the language code from AuthManager.
                url = clientInformation.getBookingUrl() + "?t=account/reports:webview-recharges-list&inwebview&l=" + AuthManager.getInstance(this).getLanguage();
            } else {
                url = "https://stage.carsharing.example/CarSharing/b2c/recharges.php?t=account:recharges-list&inwebview&l=" + AuthManager.getInstance(this).getLanguage();
            }
        }

        // Appended after the branch, so both the configured and the fallback URL carry the token.
        url += "&csLoginToken=" + encoded;
        webView.postUrl(url, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracked directly on each start, because getScreenName returns null here.
        AnalyticsUtil.getInstance().trackScreenView("Y2");
    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
