/*
 * Reacts to a broadcast by fetching the map fragment's notifications again and clearing the
 * booking-car and personal-charge flags.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PastDueBillReceiver extends BroadcastReceiver {

    final BookingMapFragment fragment;

    PastDueBillReceiver(final BookingMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String code = intent.getStringExtra("code");

        // Only a code extra equal to PAST_DUE_BILL, ignoring case, fetches with true. A missing or
        // different code fetches with false.
        if (code != null && code.equalsIgnoreCase("PAST_DUE_BILL"))
            this.fragment.fetchNotifications(true);
        else
            this.fragment.fetchNotifications(false);

        // Both flags are cleared on every broadcast, whatever the code.
        this.fragment.appState.setBookingCarSelected(false);
        this.fragment.appState.setPersonalChargeActive(false);
    }
}
