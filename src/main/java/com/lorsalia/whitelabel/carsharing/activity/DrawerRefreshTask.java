package com.lorsalia.whitelabel.carsharing.activity;

/**
 * Runnable that calls restartInPickupState on the drawer activity when it runs.
 */
class DrawerRefreshTask implements Runnable {
    final DrawerActivity activity;

    DrawerRefreshTask(DrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.restartInPickupState();
    }
}
