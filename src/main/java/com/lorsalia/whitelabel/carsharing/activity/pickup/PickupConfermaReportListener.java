/*
 * Sends the Segnalazione given at construction to PickupConfermaActivity.sendConferma on each
 * click, so one instance is bound to exactly one report.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.Segnalazione;

class PickupConfermaReportListener implements View.OnClickListener {

    final PickupConfermaActivity activity;
    final Segnalazione segnalazione;

    PickupConfermaReportListener(PickupConfermaActivity activity, Segnalazione segnalazione) {
        this.activity = activity;
        this.segnalazione = segnalazione;
    }

    @Override
    public void onClick(View v) {
        activity.sendConferma(segnalazione);
    }
}
