/*
 * Confirms a bike pickup from the pickup dialog. On click it starts the fragment's pickup task for
 * the chosen bike at the deposit's parking lot, then stores the tapped card as the fragment's
 * active card and closes the dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.model.BikeDetails;

class BikeSelectClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final BikeDetails bike;
    final CardView cardView;
    final CustomAlertDialog dialog;

    BikeSelectClickListener(BikeDepositDetailFragment fragment, BikeDetails bike, CardView cardView, CustomAlertDialog dialog) {
        this.fragment = fragment;
        this.bike = bike;
        this.cardView = cardView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.startPickupTask(bike, fragment.depositDetails.getParkingLotId());
        // The card is recorded after the task is started and before the dialog closes.
        fragment.activeCard = cardView;
        dialog.dismiss();
    }
}
