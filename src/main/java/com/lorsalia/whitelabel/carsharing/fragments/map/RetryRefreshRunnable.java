/*
 * Works like the other deferred invoice task: it shows the invoice dialog with the fragment's
 * pendingCount as read at run time.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

class RetryRefreshRunnable implements Runnable {
    final ChargingMapFragment.ChargingCounterReceiver owner;

    RetryRefreshRunnable(ChargingMapFragment.ChargingCounterReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.showInvoiceDialog(this.owner.fragment.pendingCount);
    }
}
