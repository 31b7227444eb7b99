/*
 * On any change in the geolocation radio group, the registration form is re-validated through
 * notifyFormChanged, whichever button was checked.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.widget.RadioGroup;

class GeolocalizationRadioListener implements RadioGroup.OnCheckedChangeListener {
    final RegistrationEmailFragment registrationFragment;

    GeolocalizationRadioListener(RegistrationEmailFragment registrationEmailFragment) {
        this.registrationFragment = registrationEmailFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.registrationFragment.notifyFormChanged();
    }
}
