/*
 * On any touch of its view, empties all five total-rating stars on the feedback activity and sets
 * hasRating to false, so no rating counts as chosen.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.MotionEvent;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;

class FeedbackStarResetTouchListener3 implements View.OnTouchListener {
    final FeedbackNoleggioActivity activity;

    FeedbackStarResetTouchListener3(FeedbackNoleggioActivity activity) {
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
        // False lets the touched view go on handling the event after the reset. Every event in a
        // gesture, down, move or up, repeats the same reset.
        return false;
    }
}
