/*
 * Deferred task that shows the fragment's invoice dialog, reading pendingCount from the fragment
 * when it runs rather than when it was posted.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

class DelayedRefreshRunnable implements Runnable {
    final ChargingMapFragment.ChargingCounterReceiver owner;

    DelayedRefreshRunnable(ChargingMapFragment.ChargingCounterReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.showInvoiceDialog(this.owner.fragment.pendingCount);
    }
}
