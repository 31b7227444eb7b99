/*
 * Click handler that forwards every tap to acceptPrivacy() on the activity it was built with; the
 * tapped view is not used.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class AcceptPrivacyAcceptClickListener implements View.OnClickListener {
    final AcceptPrivacyActivity activity;

    AcceptPrivacyAcceptClickListener(AcceptPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.acceptPrivacy();
    }
}
