/*
 * Shows the tariffs page in a web view that replaces the form layout, loading the client's portal
 * URL with a prices query taken from resources. Up and Back both close the screen.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;

public class TariffeActivity extends BaseCarsharingActivity {

    private WebView webView;

    @Override
    public void onBackPressed() {
        // Back hides a visible web view and then finishes in either case.
        if(webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tariffe);

        // Show the Up button in the action bar.
		if(getActionBar() != null) {
			 getActionBar().setDisplayHomeAsUpEnabled(true);
		}

        View form = findViewById(R.id.tariffe_form);
        webView = findViewById(R.id.main_wv_tariffe);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setVisibility(View.VISIBLE);
        form.setVisibility(View.GONE);

        webView.setWebViewClient(new TariffeWebViewClient(this));

        // The session must hold a context app, because getClientInformation is called on it with
        // no null check.
        ContextApp contextApp = carsharingSession.getContextApp();

        ClientInformation clientInformation = contextApp.getClientInformation();
        // Without client information the URL stays empty, and that empty string is passed to
        // loadUrl.
        String pricesUrl = "";
        if(clientInformation != null) {
            // For example, portal P and query resource Q give P?Q.
            pricesUrl = clientInformation.getPortalUrl() + "?" + carsharingSession.getContext().getString(R.string.url_prices_webview);
        }
        webView.loadUrl(pricesUrl);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		switch(id)
		{
		// Up finishes and returns true; other items go to the superclass.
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
    protected String getScreenName() {
        return "tariffe";
    }

}
