/*
 * Runs the pickup booking page inside PickupBookingWebview: a loading dialog appears on the first
 * resource load and is dismissed when a page finishes, and markers in the URL steer navigation to
 * a rental state fetch, closing the page or opening an external browser.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.service.RentalService;

class PickupBookingWebViewClient extends WebViewClient {

    final PickupBookingWebview webview;

    PickupBookingWebViewClient(PickupBookingWebview webview) {
        this.webview = webview;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // The dialog is built only while the field is null; onPageFinished dismisses it without
        // clearing the field, so this class creates it once.
        if (webview.progressDialog == null) {
            webview.progressDialog = new ProgressDialog(webview, 3);
            webview.lastUrl = webview.getString(R.string.label_loading);
            webview.progressDialog.setMessage(webview.lastUrl);
            webview.progressDialog.show();
        }

        // Stops loading any resource that carries a close marker; shouldOverrideUrlLoading hides
        // the web view and goes back for the same markers.
        if (url.contains("register_thx") || url.contains("ubiest:carsharing.close")) {
            view.stopLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if (webview.progressDialog != null && webview.progressDialog.isShowing()) {
                webview.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checked first, so a URL with both bookingId and a close marker only fetches the rental
        // state; returning false still lets the WebView load it.
        if (url.contains("bookingId")) {
            PendingIntent errorIntent = webview.new BookingResultAlert(
                    R.string.alert_error_title,
                    R.string.splash_dialog_startup_error,
                    new FinishActivityListener(PickupBookingWebViewClient.this)).getPendingIntent(webview);
            RentalService rentalService = RentalService.getInstance(webview);
            rentalService.fetchRentalState(errorIntent);
            return false;
        }
        if (url.contains("register_thx") || url.contains("ubiest:carsharing.close")) {
            webview.webView.setVisibility(View.GONE);
            webview.onBackPressed();
            return false;
        }
        // Returning true keeps the WebView from loading this URL itself, since an external
        // ACTION_VIEW activity receives it instead.
        if (url.contains("ubiest:carsharing.open.browser")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            webview.startActivity(intent);
            return true;
        }
        return false;
    }
}
