/*
 * Focus listener on the licence expiry date field that opens the fragment's date picker.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ExpiryDateFocusListener implements View.OnFocusChangeListener {
    final LicenceFragment passwordFragment;

    ExpiryDateFocusListener(LicenceFragment licenceFragment) {
        this.passwordFragment = licenceFragment;
    }

    @Override
    public void onFocusChange(View view, boolean gainFocus) {
        // Losing focus fires this callback too, but only gaining focus opens the picker.
        if (gainFocus) {
            this.passwordFragment.showExpiryDatePicker();
        }
    }
}
