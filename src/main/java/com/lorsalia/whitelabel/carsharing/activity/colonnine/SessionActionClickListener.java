package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.content.Intent;
import android.view.View;

/**
 * Click handler of {@link RicaricaSessionActivity} that acts on the state of the session.
 */
class SessionActionClickListener implements View.OnClickListener {
    final RicaricaSessionActivity activity;

    SessionActionClickListener(RicaricaSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Order matters. terminatedFlag alone closes the screen, terminated takes priority over
        // it, and with neither set the user is sent to end the charge.
        if(activity.terminatedFlag && !activity.terminated) {
            activity.finish();
        } else if (activity.terminated) {
            activity.restartInPickupState();
        } else {
            Intent intent = new Intent(activity, ProceduraTerminaRicaricaActivity.class);
            activity.startActivity(intent);
        }
    }
}
