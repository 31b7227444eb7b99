package com.lorsalia.whitelabel.carsharing.fragments;

/**
 * When run, refreshes the button visibility of the listener's owner.
 */
class DelayedButtonRefresher implements Runnable {
    final SwipeTouchListener host;

    DelayedButtonRefresher(SwipeTouchListener swipeTouchListener) {
        this.host = swipeTouchListener;
    }

    @Override
    public void run() {
        this.host.owner.hidePopup();
    }
}
