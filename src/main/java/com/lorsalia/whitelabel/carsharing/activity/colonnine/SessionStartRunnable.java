package com.lorsalia.whitelabel.carsharing.activity.colonnine;

class SessionStartRunnable implements Runnable {

    final RicaricaSessionActivity activity;

    SessionStartRunnable(RicaricaSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Defers startPolling until the runnable is run or posted.
        activity.startPolling();
    }
}
