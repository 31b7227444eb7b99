/*
 * Opens the fragment's pickup dialog for the deposit's bike at index 6, and passes the tapped card
 * along.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

class BikeSlot6ClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CardView cardView;

    BikeSlot6ClickListener(BikeDepositDetailFragment owner, CardView cardView1){
        this.fragment = owner;
        this.cardView = cardView1;
    }

    @Override
    public void onClick(View v) {
        // Checking size >= 7 first keeps get(6) in range, so with six bikes or fewer, or a null
        // entry, the click does nothing.
        if (fragment.depositDetails.getBikes().size() >= 7 && fragment.depositDetails.getBikes().get(6) != null) {
            fragment.buildPickupDialog(fragment.depositDetails.getBikes().get(6),cardView).show();
        }
    }
}
