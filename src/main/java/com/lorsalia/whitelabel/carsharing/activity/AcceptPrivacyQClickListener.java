package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Click handler that accepts the privacy terms on the owning activity.
 */
class AcceptPrivacyQClickListener implements View.OnClickListener {
    final AcceptPrivacyActivity activity;

    AcceptPrivacyQClickListener(AcceptPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.acceptPrivacy();
    }
}
