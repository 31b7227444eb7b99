/*
 * Opens the pickup dialog for the deposit's first bike when its card is tapped.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

class BikeSlot0ClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CardView cardView;

    BikeSlot0ClickListener(BikeDepositDetailFragment fragment, CardView cardView) {
        this.fragment = fragment;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        // An empty list or a null first entry shows no dialog, so a tap on an empty slot does
        // nothing.
        if (!fragment.depositDetails.getBikes().isEmpty() &&
                fragment.depositDetails.getBikes().get(0) != null) {
            fragment.buildPickupDialog(fragment.depositDetails.getBikes().get(0), cardView).show();
        }
    }
}
