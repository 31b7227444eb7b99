/*
 * Clears the error mark on a radio group's label whenever the checked choice in that group
 * changes; the group must hold a TextView tagged "text", which findViewWithTag looks up on each
 * call.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.widget.RadioGroup;
import android.widget.TextView;

class PickupConfermaErrorClearListener implements RadioGroup.OnCheckedChangeListener {

    final PickupConfermaActivity activity;

    PickupConfermaErrorClearListener(PickupConfermaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        ((TextView) radioGroup.findViewWithTag("text")).setError(null);
    }
}
