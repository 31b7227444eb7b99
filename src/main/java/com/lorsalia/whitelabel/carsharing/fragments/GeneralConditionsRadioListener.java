/*
 * When the general-conditions radio choice changes, asks RegistrationEmailFragment to re-run its
 * checks and report the full error list to its activity.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.widget.RadioGroup;

class GeneralConditionsRadioListener implements RadioGroup.OnCheckedChangeListener {
    final RegistrationEmailFragment registrationFragment;

    GeneralConditionsRadioListener(RegistrationEmailFragment registrationEmailFragment) {
        this.registrationFragment = registrationEmailFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.registrationFragment.notifyFormChanged();
    }
}
