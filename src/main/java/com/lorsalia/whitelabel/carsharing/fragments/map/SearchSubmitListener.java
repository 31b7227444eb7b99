/*
 * Starts the location search when the keyboard submits the search field.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchSubmitListener implements TextView.OnEditorActionListener {
    final ChargingMapFragment owner;

    SearchSubmitListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of the standard IME actions (or none) triggers the search
        if (actionId != 6 && actionId != 2 && actionId != 3 && actionId != 4 && actionId != 5 && actionId != 7 && actionId != 0) {
            return false;
        }
        // Called with null because no view triggered the search.
        this.owner.searchLocation(null);
        return true;
    }
}
