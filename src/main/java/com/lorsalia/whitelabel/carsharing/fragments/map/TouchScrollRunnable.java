/*
 * Delayed task posted on a downward drag; it reaches the fragment through the touch listener and
 * hides the charging detail panel.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

class TouchScrollRunnable implements Runnable {
    final ScrollTouchListener touchListener;

    TouchScrollRunnable(ScrollTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        this.touchListener.owner.hideChargingDetail();
    }
}
