/*
 * Click handler that forwards a tap to the drop-off activity's onConfirmPlate method, adding no
 * logic of its own.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class DropoffConfirmClickListener implements View.OnClickListener {
    final DropoffConfermaTargaActivity activity;

    DropoffConfirmClickListener(DropoffConfermaTargaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onConfirmPlate();
    }
}
