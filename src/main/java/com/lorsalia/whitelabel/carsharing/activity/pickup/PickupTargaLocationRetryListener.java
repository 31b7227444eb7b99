/*
 * Click handler that calls PickupTargaActivity.showPlateError again with the Location captured at
 * construction, so a retry reuses that fix without a new request.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.location.Location;
import android.view.View;

class PickupTargaLocationRetryListener implements View.OnClickListener {

    final PickupTargaActivity activity;
    final Location location;

    PickupTargaLocationRetryListener(PickupTargaActivity activity, Location location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        activity.showPlateError(location);
    }
}
