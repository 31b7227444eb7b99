/*
 * Carries one countdown text to the main thread and passes it to the host's setTimerText.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

class ShowRemainingTimeRunnable implements Runnable {
    final CountdownTimerTask task;
    final String text;

    ShowRemainingTimeRunnable(CountdownTimerTask task, String text) {
        this.task = task;
        this.text = text;
    }

    @Override
    public void run() {
        BookingMapFragment.setTimerText(task.host, text);
    }
}
