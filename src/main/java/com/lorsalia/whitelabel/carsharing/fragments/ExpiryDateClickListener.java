/*
 * Each click opens the licence fragment's expiry date picker; the clicked view is ignored and no
 * validation runs first.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Opens the expiry date picker on click.
 */
class ExpiryDateClickListener implements View.OnClickListener {
    final LicenceFragment passwordFragment;

    ExpiryDateClickListener(LicenceFragment licenceFragment) {
        this.passwordFragment = licenceFragment;
    }

    @Override
    public void onClick(View view) {
        this.passwordFragment.showExpiryDatePicker();
    }
}
