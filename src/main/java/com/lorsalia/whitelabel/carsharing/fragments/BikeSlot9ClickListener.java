/*
 * Opens the pickup dialog for the deposit's bike at index 9 when its card is tapped.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

class BikeSlot9ClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CardView cardView;

    BikeSlot9ClickListener(BikeDepositDetailFragment fragment, CardView cardView) {
        this.fragment = fragment;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        // A list of 10 or more bikes is needed before get(9) is called, and a null entry shows no
        // dialog.
        if (fragment.depositDetails.getBikes().size() >= 10 &&
                fragment.depositDetails.getBikes().get(9) != null) {
            fragment.buildPickupDialog(fragment.depositDetails.getBikes().get(9), cardView).show();
        }
    }
}
