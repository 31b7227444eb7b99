/*
 * Opens the fragment's pickup dialog for the deposit's bike at index 5, and passes the tapped card
 * along.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

class BikeSlot5ClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CardView cardView;

    BikeSlot5ClickListener(BikeDepositDetailFragment owner, CardView cardView1){
        this.fragment = owner;
        this.cardView = cardView1;
    }

    @Override
    public void onClick(View v) {
        // Checking size >= 6 first keeps get(5) in range, so with five bikes or fewer, or a null
        // entry, the click does nothing.
        if (fragment.depositDetails.getBikes().size() >= 6 && fragment.depositDetails.getBikes().get(5) != null) {
            fragment.buildPickupDialog(fragment.depositDetails.getBikes().get(5),cardView).show();
        }
    }
}
