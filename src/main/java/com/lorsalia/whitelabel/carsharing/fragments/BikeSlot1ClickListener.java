/*
 * Opens the pickup dialog for the deposit's bike at index 1 when its card is tapped.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

class BikeSlot1ClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CardView cardView;

    BikeSlot1ClickListener(BikeDepositDetailFragment fragment, CardView cardView) {
        this.fragment = fragment;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        // The size check keeps get(1) from throwing on a shorter list, and a null entry shows no
        // dialog.
        if (fragment.depositDetails.getBikes().size() >= 2 &&
                fragment.depositDetails.getBikes().get(1) != null) {
            fragment.buildPickupDialog(fragment.depositDetails.getBikes().get(1), cardView).show();
        }
    }
}
