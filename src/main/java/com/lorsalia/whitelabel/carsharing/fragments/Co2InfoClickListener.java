/*
 * Click handler that asks the rental details fragment to show its CO2 information, whatever view
 * was tapped.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class Co2InfoClickListener implements View.OnClickListener {
    final RentalDetailsFragment fragment;

    Co2InfoClickListener(RentalDetailsFragment owner) {
        this.fragment = owner;

    }

    @Override
    public void onClick(View v) {
        fragment.showCo2Info();
        }
}
