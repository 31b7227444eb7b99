/*
 * WebView client for the profile screen. It shares its loading dialog through the activity's
 * progressDialog field and watches URLs for a close marker.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalia.eppy.carsharing.R;

/**
 * Profile web view: loading dialog; the portal's close marker backs out of the screen.
 */
class SchedaProfiloWebViewClient extends WebViewClient {

	final SchedaProfiloActivity activity;

	SchedaProfiloWebViewClient(SchedaProfiloActivity activity) {
		this.activity = activity;
	}

	public void onLoadResource(WebView webview, String s) {
		// The dialog is created and shown only for the first resource; a later dismiss does not
		// reset the field, so later loads show no new dialog.
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_LIGHT);
			activity.progressDialog.setMessage(activity.getString(R.string.label_loading));
			activity.progressDialog.show();
		}
		// Stopping the load at the marker keeps the web view from fetching it; onPageFinished then
		// hides the view and backs out of the screen.
		if (s.contains("ubiest:carsharing.close"))
			webview.stopLoading();
	}

	public void onPageFinished(WebView webview, String s) {
		try {
			if (activity.progressDialog != null && activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		if (s.contains("ubiest:carsharing.close")) {
			activity.webView.setVisibility(View.GONE);
			activity.onBackPressed();
		}
	}
}
