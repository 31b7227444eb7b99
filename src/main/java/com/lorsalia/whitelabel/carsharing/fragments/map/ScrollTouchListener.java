package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
    final ChargingMapFragment owner;

    ScrollTouchListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch Y becomes the baseline, kept in touchStartY.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.owner.touchStartY = event.getY();
        }
        // A downward drag hides the detail panel shortly after
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Every ACTION_MOVE below that baseline posts one more hide after 200 ms.
            if (event.getY() > this.owner.touchStartY) {
                new Handler().postDelayed(new TouchScrollRunnable(this), 200);
            }
        }
        return true;
    }
}
