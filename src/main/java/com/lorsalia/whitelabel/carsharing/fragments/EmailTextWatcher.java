/*
 * Text watcher for the registration email field: each edit calls the fragment's notifyFormChanged,
 * so the fragment learns of every change as it happens.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class EmailTextWatcher implements TextWatcher {

    final RegistrationEmailFragment filterable;

    EmailTextWatcher(RegistrationEmailFragment filterable) {
        this.filterable = filterable;
    }

    /**
     * This callback and beforeTextChanged are empty, so onTextChanged alone reports each edit,
     * once.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        filterable.notifyFormChanged();
    }
}
