/*
 * Keeps the search clear button in step with the text: it is shown as soon as the field holds text
 * and hidden once the field is empty.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final ChargingMapFragment owner;

    SearchTextWatcher(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.toString().length() == 0) {
            // INVISIBLE keeps the button's layout space, so the search field does not shift when
            // the button hides.
            this.owner.searchCancelButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().length() > 0) {
            this.owner.searchCancelButton.setVisibility(View.VISIBLE);
        }
    }
}
