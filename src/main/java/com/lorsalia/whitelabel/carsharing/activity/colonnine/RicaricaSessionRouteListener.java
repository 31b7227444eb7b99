package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

class RicaricaSessionRouteListener implements View.OnClickListener {

    final RicaricaSessionActivity activity;

    RicaricaSessionRouteListener(RicaricaSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Every click forwards to openRoute. Any checks live in the activity.
        activity.openRoute();
    }
}
