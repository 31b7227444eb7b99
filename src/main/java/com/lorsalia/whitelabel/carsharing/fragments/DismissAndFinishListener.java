package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Error-dialog button that calls finish() on the pickup fragment's activity.
 */
class DismissAndFinishListener implements View.OnClickListener {

    final PickupButtonFragment.PickupClickListener owner;

    DismissAndFinishListener(PickupButtonFragment.PickupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.parentFragment.getActivity().finish();
    }
}
