/*
 * Opens the fragment's pickup dialog for the deposit's bike at index 3, and passes the tapped card
 * along.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

class BikeSlot3ClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CardView cardView;

    BikeSlot3ClickListener(BikeDepositDetailFragment owner, CardView cardView1){
        this.fragment = owner;
        this.cardView = cardView1;
    }

    @Override
    public void onClick(View v) {
        // Checking size >= 4 first keeps get(3) in range, so with three bikes or fewer, or a null
        // entry, the click does nothing.
        if (fragment.depositDetails.getBikes().size() >= 4 && fragment.depositDetails.getBikes().get(3) != null) {
            fragment.buildPickupDialog(fragment.depositDetails.getBikes().get(3),cardView).show();
        }
    }
}
