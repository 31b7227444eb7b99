/*
 * Re-validates the registration form whenever the profiling choice changes. The checked id is
 * ignored, since notifyFormChanged reads every button itself.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.widget.RadioGroup;

class ProfilingRadioListener implements RadioGroup.OnCheckedChangeListener {
    final RegistrationEmailFragment registrationFragment;

    ProfilingRadioListener(RegistrationEmailFragment registrationEmailFragment) {
        this.registrationFragment = registrationEmailFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.registrationFragment.notifyFormChanged();
    }
}
