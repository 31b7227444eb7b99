/*
 * Shows a loading dialog while the trip page loads and closes the web view when a URL contains
 * register_thx or ubiest:carsharing.close.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalia.eppy.carsharing.R;

class TripWebViewClient extends WebViewClient {

	final ListaViaggiActivity activity;

	TripWebViewClient(ListaViaggiActivity listaviaggiactivity) {
		activity = listaviaggiactivity;
	}

	public void onLoadResource(WebView webview, String s) {
		// The field is not cleared in this class, so the dialog is built and shown only for the
		// first loaded resource.
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_LIGHT);
			activity.url = activity.getString(R.string.label_loading);
			activity.progressDialog.setMessage(activity.url);
			activity.progressDialog.show();
		}
		// Stops loading as soon as a resource URL carries a closing marker; onPageFinished then
		// hides the view and goes back.
		if (s.contains("register_thx") || s.contains("ubiest:carsharing.close"))
			webview.stopLoading();
	}

	public void onPageFinished(WebView webview, String s) {
		try {
			if (activity.progressDialog != null && activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		if (s.contains("register_thx") || s.contains("ubiest:carsharing.close")) {
			activity.webView.setVisibility(View.GONE);
			activity.onBackPressed();
		}
	}
}
