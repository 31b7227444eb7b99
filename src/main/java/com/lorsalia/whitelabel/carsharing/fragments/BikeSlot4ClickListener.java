/*
 * Opens the fragment's pickup dialog for the deposit's bike at index 4, and passes the tapped card
 * along.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

class BikeSlot4ClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CardView cardView;

    BikeSlot4ClickListener(BikeDepositDetailFragment owner, CardView cardView1){
        this.fragment = owner;
        this.cardView = cardView1;
    }

    @Override
    public void onClick(View v) {
        // Checking size >= 5 first keeps get(4) in range, so with four bikes or fewer, or a null
        // entry, the click does nothing.
        if (fragment.depositDetails.getBikes().size() >= 5 && fragment.depositDetails.getBikes().get(4) != null) {
            fragment.buildPickupDialog(fragment.depositDetails.getBikes().get(4),cardView).show();
        }
    }
}
