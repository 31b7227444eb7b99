/*
 * Treats any URL containing either of two markers as the end of the account web flow. Loading of
 * such a resource is stopped, and when such a page finishes the web view is hidden and back
 * navigation runs.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AccountWebViewClient extends WebViewClient {
    final AccountActivity activity;

    AccountWebViewClient(AccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (url.contains("register_thx") || url.contains("ubiest:carsharing.close")) {
            view.stopLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (url.contains("register_thx") || url.contains("ubiest:carsharing.close")) {
            this.activity.webView.setVisibility(View.GONE);
            this.activity.onBackPressed();
        }
    }
}
