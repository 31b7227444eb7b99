/*
 * Opens the fragment's pickup dialog for the deposit's bike at index 2, and passes the tapped card
 * along.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

class BikeSlot2ClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CardView cardView;

    BikeSlot2ClickListener(BikeDepositDetailFragment owner, CardView cardView1){
        this.fragment = owner;
        this.cardView = cardView1;
    }

    @Override
    public void onClick(View v) {
        // Checking size >= 3 first keeps get(2) in range, so with two bikes or fewer, or a null
        // entry, the click does nothing.
        if (fragment.depositDetails.getBikes().size() >= 3 && fragment.depositDetails.getBikes().get(2) != null) {
            fragment.buildPickupDialog(fragment.depositDetails.getBikes().get(2),cardView).show();
        }
    }
}
