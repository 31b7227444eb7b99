/*
 * Web view client that reports page load failures to the user by showing the error description in
 * a long toast, using the context held in the activity's activity field.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class AcceptPrivacyWebViewClient extends WebViewClient {
    final AcceptPrivacyActivity activity;

    AcceptPrivacyWebViewClient(AcceptPrivacyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(activity.activity, description, Toast.LENGTH_LONG).show();
    }
}
