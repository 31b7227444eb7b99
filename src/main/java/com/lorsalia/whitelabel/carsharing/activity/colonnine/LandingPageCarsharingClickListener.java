/*
 * Click listener on the landing page that records the electric car-sharing mode, read from a
 * string resource, in the shared RentalAppState and then opens DrawerActivity. The Intent is built
 * with the application context but started from the landing activity.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.content.Intent;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;

/*
 * Listener del tasto (icona) per l'avvio del modulo carsharing
 * mostrato nella LandingPage dell'App.
 */

class LandingPageCarsharingClickListener implements
        View.OnClickListener {

    final LandingPageActivity activity;

    LandingPageCarsharingClickListener(LandingPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The mode is stored before startActivity, so it is already set when DrawerActivity is
        // launched.
        RentalAppState.getInstance(activity).setElectricUsage(activity.getResources().getString(R.string.e_carsharing));
        Intent myIntent = new Intent(activity.getApplicationContext(), DrawerActivity.class);
        activity.startActivity(myIntent);
    }

}
