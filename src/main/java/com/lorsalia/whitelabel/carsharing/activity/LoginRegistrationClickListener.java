/*
 * On click, swaps the login form for the web view, attaches a LoginWebViewClient and loads the
 * registration page. The URL is the client's portal URL plus the registration query resource when
 * the app state holds client information; otherwise it is the base and default registration
 * resources joined with '?'.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Context;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;

class LoginRegistrationClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginRegistrationClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginWebView.setVisibility(View.VISIBLE);
        activity.loginForm.setVisibility(View.GONE);
        // The client is attached before loadUrl, so it is in place for this page load.
        activity.loginWebView.setWebViewClient(new LoginWebViewClient(this));

        Context context = activity.getApplicationContext();
        // Every branch below assigns this variable, so the empty start value is never loaded.
        String registrationUrl = "";

        final RentalAppState appState = RentalAppState.getInstance(context);
        ContextApp contextApp = appState.getContextApp();
        if(contextApp != null) {
            ClientInformation clientInformation= contextApp.getClientInformation();
            if(clientInformation != null) {
                // For example, portal P and query resource Q yield P?Q.
                registrationUrl = clientInformation.getPortalUrl() + "?" + context.getString(R.string.url_registration_webview);
            } else {
                registrationUrl = context.getString(R.string.url_registration_webview_base) + "?" + context.getString(R.string.url_registration_webview_default);
            }
        } else {
          // With no context app, the default URL resources are used. A context app without client
          // information uses them as well.
          registrationUrl = context.getString(R.string.url_registration_webview_base) + "?" + context.getString(R.string.url_registration_webview_default);
        }
        activity.loginWebView.loadUrl(registrationUrl);
    }
}
