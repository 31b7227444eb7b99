/*
 * Click handler for the drop-off-just-done dialog. It reaches the outer DropoffFragment through
 * the receiver and opens the drawer screen as a fresh task.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class DropoffAlertClickListener implements View.OnClickListener {
    final DropoffFragment.DropoffResultReceiver receiver;

    DropoffAlertClickListener(DropoffFragment.DropoffResultReceiver dropoffResultReceiver) {
        this.receiver = dropoffResultReceiver;
    }

    @Override
    public void onClick(View view) {
        this.receiver.dropoffFragment.openDrawer();
    }
}
