/*
 * Ends a location search that took too long: it stops live updates and reports "timeout" to the
 * owner's listener. startTimeout passes the same finder as both owner and finder.
 */
package com.lorsalia.whitelabel.carsharing.location;

class TimeoutTask implements Runnable {
    final LocationFinder finder;
    final LocationFinder owner;

    TimeoutTask(LocationFinder owner, LocationFinder aFinder) {
        this.owner = owner;
        this.finder = aFinder;
    }

    @Override
    public void run() {
        this.finder.stopUpdates();
        this.owner.listener.onError("timeout");
    }
}
