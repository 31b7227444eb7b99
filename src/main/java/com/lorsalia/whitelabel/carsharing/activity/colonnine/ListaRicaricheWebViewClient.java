package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalia.eppy.carsharing.R;

/**
 * Gestione passaggi per cambi di pagine sul WebView. Vengono controllati gli url
 * in onLoadResource e onPageFinished per intercettare la chiusura della pagina e proseguire
 * nel workflow
 */

class ListaRicaricheWebViewClient extends WebViewClient {

    final ListaRicaricheColonnineActivity activity;

    ListaRicaricheWebViewClient(ListaRicaricheColonnineActivity activity) {
        this.activity = activity;
    }

    /**
     * onLoadResource fires for every resource, so the progress dialog is created only while none
     * exists.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        // Visualizza un dialog "Caricamento.." quando cambia pagina

        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
            activity.url = activity.getString(R.string.label_loading);
            String label = activity.url;
            activity.progressDialog.setMessage(label);
            activity.progressDialog.show();
        }
        // If either close marker appears in a loaded URL, loading stops. onPageFinished hides the
        // WebView and leaves the screen.
        if (url.contains("register_thx") || url.contains("ubiest:carsharing.close")) {
            //chiude il WebView
            view.stopLoading();
        }


    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Any exception from the dismiss is only printed. progressDialog is not reset to null, so
        // no new dialog appears on later page loads.
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url.contains("register_thx") || url.contains("ubiest:carsharing.close")) {
            //chiude il WebView
            activity.webView.setVisibility(View.GONE);
            // Leaves the screen as if Back had been pressed, after the WebView is hidden.
            activity.onBackPressed();

        }
    }
}
