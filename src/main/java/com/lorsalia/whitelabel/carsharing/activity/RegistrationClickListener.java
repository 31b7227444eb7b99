/*
 * Click handler that forwards each click to the registration activity's onTransitionClick,
 * ignoring which view was clicked.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class RegistrationClickListener implements View.OnClickListener {
    final RegistrationActivity activity;

    RegistrationClickListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onTransitionClick();
    }
}
