/*
 * Click handler that answers every tap by calling restartToSplash() on the activity it was built
 * with; the tapped view is ignored.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class AcceptPrivacyRefuseClickListener implements View.OnClickListener {
    final AcceptPrivacyActivity activity;

    AcceptPrivacyRefuseClickListener(AcceptPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.restartToSplash();
    }
}
