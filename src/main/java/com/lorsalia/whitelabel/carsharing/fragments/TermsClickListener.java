/*
 * Opens the general terms page when the conditions text is tapped, by calling openTermsConditions
 * on the RegistrationEmailFragment it holds.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class TermsClickListener implements View.OnClickListener {
    final RegistrationEmailFragment registrationFragment;

    TermsClickListener(RegistrationEmailFragment registrationEmailFragment) {
        this.registrationFragment = registrationEmailFragment;
    }

    @Override
    public void onClick(View view) {
        this.registrationFragment.openTermsConditions();
    }
}
