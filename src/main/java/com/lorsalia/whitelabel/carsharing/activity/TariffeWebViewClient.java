/*
 * WebView client for the prices screen: links open inside the same web view, and a loading dialog
 * created on the first loaded resource is dismissed when a page finishes.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalia.eppy.carsharing.R;

/**
 * Keeps the prices pages inside the web view and shows a loading dialog.
 */
class TariffeWebViewClient extends WebViewClient {
    final TariffeActivity activity;
    /**
     * Owned by this client rather than the activity; it is created once and never reset to null,
     * so only the first load shows it.
     */
    private ProgressDialog progressDialog;

    TariffeWebViewClient(TariffeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation inside this web view instead of
        // handing it to an external browser.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.activity, ProgressDialog.THEME_HOLO_LIGHT);
            this.progressDialog.setMessage(this.activity.getString(R.string.label_loading));
            this.progressDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
