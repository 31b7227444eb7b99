/*
 * Closes the dialog and paints the given card in the app's main color.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v7.widget.CardView;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class HighlightCardClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;
    final CustomAlertDialog dialog;
    final CardView cardView;

    HighlightCardClickListener(BikeDepositDetailFragment fragment, CustomAlertDialog dialog, CardView cardView) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the card color changes.
        dialog.dismiss();
        // The color is looked up through the fragment's resources when the click happens.
        cardView.setBackgroundColor(fragment.getResources().getColor(R.color.main_color));
    }
}
