/*
 * Re-validates the LicenceFragment form on every text change by calling notifyValidation from
 * onTextChanged. The before and after hooks do nothing, so each keystroke triggers exactly one
 * validation.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class FormTextWatcher implements TextWatcher {
    final LicenceFragment passwordFragment;

    FormTextWatcher(LicenceFragment licenceFragment) {
        this.passwordFragment = licenceFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.passwordFragment.notifyValidation();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
