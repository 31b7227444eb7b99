/*
 * Click handler that finishes the drop-off activity on a tap, closing the screen without any
 * confirmation step.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class DropoffCloseClickListener implements View.OnClickListener {
    final DropoffConfermaTargaActivity activity;

    DropoffCloseClickListener(DropoffConfermaTargaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
