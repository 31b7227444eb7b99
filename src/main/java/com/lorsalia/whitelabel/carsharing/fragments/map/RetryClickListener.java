/*
 * Click handler that makes the fragment reload its charge points through refreshChargePoints.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    RetryClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.refreshChargePoints();
    }
}
