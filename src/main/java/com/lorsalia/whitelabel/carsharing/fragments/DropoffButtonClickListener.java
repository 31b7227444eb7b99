/*
 * Dropoff button handler: it records an analytics event, then asks RentalService to fetch the
 * rental state. The answer comes back through a PendingIntent to a DropoffResultReceiver built on
 * the fragment.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.PendingIntent;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;

class DropoffButtonClickListener implements View.OnClickListener {

    final DropoffFragment fragment;

    DropoffButtonClickListener(DropoffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        AnalyticsUtil.getInstance().trackEvent("P3", "P3");

        // The receiver is built with the error title, the startup error text and this listener,
        // all for its error alert.
        View.OnClickListener retryOnClick = new SecondAlertFinishListener(this);
        // DropoffResultReceiver is an inner class, so it must be created through a fragment instance.
        AuthorityResponseReceiver receiver = fragment.new DropoffResultReceiver(
                R.string.alert_error_title,
                R.string.splash_dialog_startup_error,
                retryOnClick
        );

        // The loading indicator is attached before the PendingIntent is made and the fetch starts,
        // so it is in place before any answer can arrive.
        receiver.setListener(fragment.loadingIndicator);
        PendingIntent pi = receiver.getPendingIntent(fragment.getActivity());
        RentalService.getInstance(fragment.getActivity()).fetchRentalState(pi);
    }
}
