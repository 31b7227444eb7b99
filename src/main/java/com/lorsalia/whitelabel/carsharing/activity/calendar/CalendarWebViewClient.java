package com.lorsalia.whitelabel.carsharing.activity.calendar;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.service.RentalService;

class CalendarWebViewClient extends WebViewClient {

    final CalendarFragment fragment;

    CalendarWebViewClient(CalendarFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onLoadResource(WebView view, String url) {
        // Only the first resource load creates and shows the dialog. Later loads find the field
        // set and reuse it, so there is one dialog per fragment.
        if( fragment.progressDialog == null) {
            fragment.progressDialog = new ProgressDialog(fragment.getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            fragment.loadingText = fragment.getString(R.string.label_loading);
            fragment.progressDialog.setMessage(fragment.loadingText);
            fragment.progressDialog.show();
        }
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A bookingId URL triggers a rental state refresh unless backToCalendar=1 is present. It
        // does not return, so the close check below still runs.
        if (url.contains("bookingId") && !url.contains("backToCalendar=1")) {
            PendingIntent pendingIntent = fragment.new BookingResultReceiver(R.string.alert_error_title, R.string.splash_dialog_startup_error, new CalendarButtonListener(this)).getPendingIntent(fragment.getContext());
            RentalService.getInstance(fragment.getContext()).fetchRentalState(pendingIntent);
        }
        // The close markers hide the web view and hand control back. Returning true stops the
        // WebView from loading them.
        if (url.contains("register_thx") || url.contains("ubiest:carsharing.close")) {
            fragment.webView.setVisibility(View.GONE);
            if(fragment.callback != null) {
                fragment.callback.onDismiss();
            }
            return true;
        }
        return false;
    }
}
