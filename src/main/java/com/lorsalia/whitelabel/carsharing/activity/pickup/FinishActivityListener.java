/*
 * Click handler that calls finish on the webview field of the stored web view client, closing that
 * screen on any tap.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class FinishActivityListener implements View.OnClickListener{

    final PickupBookingWebViewClient webViewClient;

    FinishActivityListener(PickupBookingWebViewClient webViewClient) {
        this.webViewClient  = webViewClient;
    }

    @Override
    public void onClick(View v) {
        webViewClient.webview.finish();
    }
}
