/*
 * Click handler that keeps the location it was given at construction and starts the pickup with
 * that same location on every tap, not with a fresh one.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.location.Location;
import android.view.View;

class PickupLocationClickListener implements View.OnClickListener {
    final PickupConfermaTargaActivity activity;
    final Location location;

    PickupLocationClickListener(PickupConfermaTargaActivity activity, Location location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void onClick(View view) {
        activity.startPickupWithLocation(location);
    }
}
