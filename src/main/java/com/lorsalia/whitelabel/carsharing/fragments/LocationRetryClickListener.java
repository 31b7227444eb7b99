/*
 * Retry handler for the drop-off check. It reruns handleDropoffLocation with the Location captured
 * when it was built, not with a new fix.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.location.Location;
import android.view.View;

class LocationRetryClickListener implements View.OnClickListener {
    final DropoffFragment dropoffFragment;
    final Location location;

    LocationRetryClickListener(DropoffFragment dropoffFragment, Location location) {
        this.dropoffFragment = dropoffFragment;
        this.location = location;
    }

    @Override
    public void onClick(View view) {
        this.dropoffFragment.handleDropoffLocation(this.location);
    }
}
