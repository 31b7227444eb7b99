/*
 * Web view client for the FAQ screen that keeps link navigation inside the web view and shows a
 * loading dialog. The dialog is created and shown on a resource load when the activity holds none,
 * and it is dismissed when a page finishes.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalia.eppy.carsharing.R;

class FaqWebViewClient extends WebViewClient {
    final FaqActivity activity;

    FaqWebViewClient(FaqActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (this.activity.progressDialog == null) {
            this.activity.progressDialog = new ProgressDialog(this.activity, 3);
            // The loading label is also stored in the activity's url field before it is used as
            // the dialog message.
            this.activity.url = this.activity.getString(R.string.label_loading);
            this.activity.progressDialog.setMessage(this.activity.url);
            this.activity.progressDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Any exception from the check or the dismissal is printed rather than passed back to the
        // web view.
        try {
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
