/*
 * Shows the owning map fragment's notification at its notificationIndex, reaching the fragment
 * through the delayed refresh receiver when run executes.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

class BillRefreshRunnable implements Runnable {

    final BookingMapFragment.DelayedRefreshReceiver refresh;

    BillRefreshRunnable(final BookingMapFragment.DelayedRefreshReceiver refresh) {
        this.refresh = refresh;
    }

    @Override
    public void run() {
        final BookingMapFragment owner = this.refresh.owner;
        BookingMapFragment.showNotification(owner, owner.notificationIndex);
    }
}
