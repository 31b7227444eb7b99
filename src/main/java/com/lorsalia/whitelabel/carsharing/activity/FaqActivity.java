/*
 * Shows the FAQ page in a WebView with JavaScript enabled. onCreate builds the address from the
 * client's portal URL, a query string resource and the current language. The up arrow and
 * onBackPressed(View) both just finish the activity.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

@SuppressLint("SetJavaScriptEnabled")
public class FaqActivity extends BaseCarsharingActivity {

	private WebView webView;

	ProgressDialog progressDialog;
	String url;

	private void loadPage(String url) {
		// The client is set and JavaScript enabled before loadUrl, so the first page load already
		// goes through FaqWebViewClient.
		webView.setWebViewClient(new FaqWebViewClient(FaqActivity.this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	/**
	 * Takes a View, so it is a separate overload usable as a layout click handler rather than the
	 * Activity back override.
	 */
	public void onBackPressed(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		if(getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		webView = (WebView)findViewById(R.id.activity_faq_web_view);
		
		ClientInformation clientInformation = carsharingSession.getContextApp().getClientInformation();
		// With no client information the URL stays empty, and that empty value is still logged and
		// passed to loadPage.
		String rawURL = "";
		if(clientInformation != null){
			rawURL = clientInformation.getPortalUrl() + "?" + carsharingSession.getContext().getString(R.string.url_faq_webview);
			// The result has the form portal?<resource>&l=<language>, with the language placed
			// after the resource string.
			rawURL += "&l=" + AuthManager.getInstance(this).getLanguage();
		}
		Log.d("FAQ", rawURL);
		loadPage(rawURL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected String getScreenName() {
		return "faq";
	}
}
