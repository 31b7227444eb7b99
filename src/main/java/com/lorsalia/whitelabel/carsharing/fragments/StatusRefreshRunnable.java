/*
 * Shows the owning map fragment's notification at the index it holds when the runnable executes,
 * reaching the fragment through the delayed refresh receiver.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

class StatusRefreshRunnable implements Runnable{

    final BookingMapFragment.DelayedRefreshReceiver refresh;

    StatusRefreshRunnable(final BookingMapFragment.DelayedRefreshReceiver refresh) {
        this.refresh = refresh;
    }

    @Override
    public void run() {
        BookingMapFragment owner = this.refresh.owner;
        BookingMapFragment.showNotification(owner, owner.notificationIndex);
    }
}
