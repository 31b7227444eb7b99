package com.lorsalia.whitelabel.carsharing.fragments;

/**
 * When run, hides the popup of the listener's owner.
 */
class SwipeHidePopupRunnable implements Runnable {
    final SwipeTouchListener host;

    SwipeHidePopupRunnable(SwipeTouchListener swipeTouchListener) {
        this.host = swipeTouchListener;
    }

    @Override
    public void run() {
        this.host.owner.hidePopup();
    }
}
