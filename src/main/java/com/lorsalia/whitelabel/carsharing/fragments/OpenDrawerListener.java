/*
 * Dialog button listener that calls openDrawer on the PickupButtonFragment behind the given
 * PickupResultReceiver, which restarts DrawerActivity.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class OpenDrawerListener implements View.OnClickListener {

    final PickupButtonFragment.PickupResultReceiver owner;

    OpenDrawerListener(PickupButtonFragment.PickupResultReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.parentFragment.openDrawer();
    }
}
