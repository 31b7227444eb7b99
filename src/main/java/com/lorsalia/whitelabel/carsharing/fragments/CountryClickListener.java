/*
 * Click handler for the licence form's country field.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class CountryClickListener implements View.OnClickListener {
    final LicenceFragment passwordFragment;

    CountryClickListener(LicenceFragment licenceFragment) {
        this.passwordFragment = licenceFragment;
    }

    @Override
    public void onClick(View view) {
        // Validation runs on the form as it stands at the tap, before the country picker opens.
        this.passwordFragment.notifyValidation();
        this.passwordFragment.showCountryPicker();
    }
}
