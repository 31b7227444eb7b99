/*
 * Touch listener with the same effect as FeedbackStarResetTouchListener: all five star images are
 * set to empty and hasRating becomes false.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.MotionEvent;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;

class FeedbackStarResetTouchListener2 implements View.OnTouchListener {
    final FeedbackNoleggioActivity activity;

    FeedbackStarResetTouchListener2(FeedbackNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.activity.totalStar1.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar2.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar3.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar4.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar5.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.hasRating = false;
        // Returning false does not consume the event, so the view's normal click and touch
        // handling still follows the reset.
        return false;
    }
}
