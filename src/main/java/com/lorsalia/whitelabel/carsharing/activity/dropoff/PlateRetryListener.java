/*
 * Click listener for the dropoff error alert. When notPluggedIn is set, it opens the motivation
 * screen and clears the flag; otherwise it resubmits the dropoff.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.view.View;

class PlateRetryListener implements View.OnClickListener {

    final DropoffTargaActivity targaActivity;

    PlateRetryListener(DropoffTargaActivity targaActivity) {
        this.targaActivity = targaActivity;
    }

    @Override
    public void onClick(View v) {
        if (targaActivity.notPluggedIn) {
            targaActivity.openMotivazione();
            targaActivity.notPluggedIn = false;
        } else {
            targaActivity.confirmDropoff();
        }
    }
}
