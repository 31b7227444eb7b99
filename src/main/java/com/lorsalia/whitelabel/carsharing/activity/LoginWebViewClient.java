/*
 * Web view client for the registration page; it keeps a reference to the listener that created it
 * and does nothing when a page finishes.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginWebViewClient extends WebViewClient {
    final LoginRegistrationClickListener owner;

    LoginWebViewClient(LoginRegistrationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView webView, String address) {
    }
}
