/*
 * Radio group listener that cancels all three of the info screen's toasts whenever the checked
 * option changes, whichever option was picked.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.widget.RadioGroup;
import android.widget.Toast;

class ToastCancelListener implements RadioGroup.OnCheckedChangeListener {

    final DropoffInfoActivity infoActivity;

    ToastCancelListener(DropoffInfoActivity infoActivity) {
        this.infoActivity = infoActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each toast field is read fresh from the activity at the time of the change. Any field
        // may still be null, and null ones are skipped.
        Toast firstToast = infoActivity.firstToast;
        if (firstToast != null) {
            firstToast.cancel();
        }
        Toast secondToast = infoActivity.secondToast;
        if (secondToast != null) {
            secondToast.cancel();
        }
        Toast thirdToast = infoActivity.thirdToast;
        if (thirdToast != null) {
            thirdToast.cancel();
        }
    }
}
