/*
 * Click handler that forwards a tap straight to the drop-off activity's confirmDropoff method,
 * adding no logic of its own.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class DropoffActionClickListener implements View.OnClickListener {
    final DropoffConfermaTargaActivity activity;

    DropoffActionClickListener(DropoffConfermaTargaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDropoff();
    }
}
